package peltatec.colorfall2v;

import android.graphics.Canvas;

/**
 * A ball drawn as a circle of radius halfSize.
 */
class Ball extends Particle2
{
  Ball( ColorPaint style, int x, int y, float halfSize, float dx, float dy, int maxX, int maxY, int limitX, int limitY, float maxSize, float gapSize, float speed, float maxSpeed, float maxRot, float rotation )
  {
    super.init( style, x, y, halfSize, dx, dy, maxX, maxY, limitX, limitY, maxSize, gapSize, speed, maxSpeed, maxRot, rotation );
  }
  
  void draw( Canvas canvas )
  {
    canvas.drawCircle( x, y, halfSize, style.getPaint() );
  }

  boolean collidesWith( Ball ball2 )
  {
    float distance = MathUtil.hypot( ball2.x - x, ball2.y - y );          
    // Touching, or being within gap of each other, counts as a collision. Example: half sizes 5
    // and 5 with gap 2 collide at distance 12 or less.
    return !( distance > halfSize + ball2.halfSize + gap );
  }
}
