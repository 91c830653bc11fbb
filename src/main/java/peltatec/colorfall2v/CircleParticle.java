package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Round particles.
 */
class CircleParticle extends Particle 
{
  CircleParticle( int ox, int oy, 
                  float minSize, float maxSize, boolean fill, float sw, float dotRate,
                  ColorPaint source, int startSwing1, int startSwing2, int startSwing3,
                  int alpha, 
                  float freqR, 
                  float freqS ) 
  {
    super( ox, oy, 
           minSize, maxSize, fill, sw, dotRate,
           source, startSwing1, startSwing2, startSwing3,
           alpha, 
           freqR, 
           freqS );
  }

  /**
   * size is used as the radius, so circles span twice the side of a square of the same size.
   */
  @Override
  void drawDot( Canvas canvas, int x, int y, float size, Paint paint ) 
  {
    canvas.drawCircle( x, y, size, paint );
  }
}
