/*
 * Particle state of position, size, velocity and size change rate (spin) inside a w × h box that
 * wraps at its edges. init randomises these within caller-given ranges, update advances them each
 * step, and bounce swaps velocity components with another particle. matches compares the box a
 * particle was set up for.
 */
package peltatec.colorfall2v;

/**
 * Physics particle base class.
 * - Constructor and step functions
 * - Bounce functions
 */

class Particle2 {
    float x;
    float y;
    float size;
    float halfSize;
    float gap;
    ColorPaint style;
    private float vx;
    private float vy;
    private float spin;
    private int boundsW;
    private int boundsH;
    private float minSize;
    private float maxSize;
    /**
     * Created with 0 and shared by every instance, so all particles draw from one sequence.
     */
    private static RandomSource sharedRandom = new RandomSource(0);
    private int mode = 0;

    void update(float delta) {
        x += vx * delta;
        y += vy * delta;
        size += spin * delta;
        halfSize = 0.5f * size;
        // The wrap uses the full size, so a particle reappears only after it has fully left. With
        // width 100 and size 10, x moving to -6 becomes 104, whose left edge at 99 sits just
        // inside the far side.
        if (x + halfSize < 0) {
            x = x + size + this.boundsW;
        }
        if (x - halfSize >= this.boundsW) {
            x = x - size - this.boundsW;
        }
        if (y + halfSize < 0) {
            y = y + size + this.boundsH;
        }
        if (y - halfSize >= this.boundsH) {
            y = y - size - this.boundsH;
        }

        // Mode 0 makes the size bounce between minSize and maxSize by flipping spin; any other
        // mode jumps to the opposite limit, so the size ramps and restarts.
        if (this.mode == 0) {
            if (size < minSize) {
                size = minSize;
                spin = MathUtil.abs(spin);
            } else if (size > maxSize) {
                size = maxSize;
                spin = -MathUtil.abs(spin);
            }
        } else {
            if (size > maxSize) {
                size = minSize;
            } else if (size < minSize) {
                size = maxSize;
            }
        }
        halfSize = 0.5f * size;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setStyle(ColorPaint newStyle) {
        style = newStyle;
    }

    /**
     * Position is l or t plus sharedRandom.nextOffset of r or b. Size, velocity and spin are each
     * their lower bound plus nextFloat times the span. Also sets the shared style to no fill,
     * stroke width gap and no antialias.
     */
    void init(ColorPaint aStyle, int w, int h, float minSize, float maxSize,
              float gap, int l, int t, int r, int b,
              float vx1, float vx2, float vy1, float vy2, float sp1, float sp2) {
        style = aStyle;
        boundsW = w;
        boundsH = h;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.gap = gap;
        x = sharedRandom.nextOffset(r) + l;
        y = sharedRandom.nextOffset(b) + t;
        size = this.minSize + (this.maxSize - this.minSize) * sharedRandom.nextFloat();
        halfSize = 0.5f * size;
        vx = (vx2 - vx1) * sharedRandom.nextFloat() + vx1;
        vy = (vy2 - vy1) * sharedRandom.nextFloat() + vy1;
        spin = (sp2 - sp1) * sharedRandom.nextFloat() + sp1;
        style.setFill(false);
        style.setStrokeWidth(this.gap);
        style.setAntiAlias(false);
    }

    /**
     * Swaps a velocity component only when the two particles approach along that axis, for example
     * b to the left (dx < 0) moving right relative to this one (dvx > 0). A pair that is
     * separating keeps its velocities, so an overlap lasting several steps does not swap back and
     * forth.
     */
    void bounce(Particle2 b) {
        float dx = b.x - x;
        float dy = b.y - y;
        float dvx = b.vx - vx;
        float dvy = b.vy - vy;
        float temp;
        if (dvx > 0f) {
            if (dx < 0f) {
                temp = vx;
                vx = b.vx;
                b.vx = temp;
            }
        } else {
            if (dx > 0f) {
                temp = vx;
                vx = b.vx;
                b.vx = temp;
            }
        }
        if (dvy > 0f) {
            if (dy < 0f) {
                temp = vy;
                vy = b.vy;
                b.vy = temp;
            }
        } else {
            if (dy > 0f) {
                temp = vy;
                vy = b.vy;
                b.vy = temp;
            }
        }
    }

    /**
     * True only if the particle was set up for exactly this box size.
     */
    boolean matches(int w, int h) {
        return ((w == boundsW) && (h == boundsH));
    }
}
