/*
 * Square particle that init sets up from the constructor arguments, drawn as an axis-aligned box
 * around its centre and tested for overlap with another square.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

/**
 * Square particle.
 */

class SquareParticle2 extends Particle2 {
    SquareParticle2(ColorPaint aStyle, int w, int h, float minSize, float maxSize,
                    float gap, int l, int t, int r, int b,
                    float vx1, float vx2, float vy1, float vy2,
                    float sp1, float sp2) {
        super.init(aStyle, w, h, minSize, maxSize, gap, l, t, r, b,
                vx1, vx2, vy1, vy2, sp1, sp2);
    }

    // Draws a square
    void draw(Canvas canvas) {
        float left = (x - halfSize);
        float right = left + size;
        float top = (y - halfSize);
        float bottom = top + size;
        canvas.drawRect(left, top, right, bottom, style.getPaint());
    }

    // AABB collision detection
    boolean collides(SquareParticle2 b) {
        float dx = b.x - x;
        float dy = b.y - y;
        float absx = MathUtil.abs(dx);
        float absy = MathUtil.abs(dy);
        // Boxes touch when both centre distances are at most the two half sizes plus this
        // particle's gap; half sizes 5 and 3 with gap 2 give a threshold of 10.
        float gaps = halfSize + b.halfSize + gap;
        return (!(absx > gaps) && !(absy > gaps));
    }
}
