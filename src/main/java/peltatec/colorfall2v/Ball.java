/*
 * A round particle that draws itself as a filled circle of radius halfSize and tests whether it
 * overlaps another ball.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

class Ball extends Particle2
{
  Ball( ColorPaint style, int w, int h, float minSize, float maxSize, float gap, int l, int t, int r, int b, float vx1, float vx2, float vy1, float vy2, float sp1, float sp2 )
  {
    super.init( style, w, h, minSize, maxSize, gap, l, t, r, b, vx1, vx2, vy1, vy2, sp1, sp2 );
  }
  
  void draw( Canvas canvas )
  {
    canvas.drawCircle( x, y, halfSize, style.getPaint() );
  }

  boolean collidesWith( Ball ball2 )
  {
    float distance = MathUtil.hypot( ball2.x - x, ball2.y - y );          
    // The balls count as touching when the distance between centres is at most both radii plus
    // this ball's gap. For example, with halves 3 and 4 and a gap of 1, a distance of 8 touches
    // and 8.1 does not.
    return !( distance > halfSize + ball2.halfSize + gap );
  }
}
