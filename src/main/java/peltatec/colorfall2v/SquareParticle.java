/*
 * A particle that draws each dot as a square centred on its position, with a side equal to the
 * given size. The base class chooses positions, sizes and the paint.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Paint;

class SquareParticle extends Particle
{
  SquareParticle( int ox, int oy, 
                  float minSize, float maxSize, boolean fill, float sw, float dotRate, 
                  ColorPaint source, 
                  int startSwing1, int startSwing2, int startSwing3, 
                  int alpha, 
                  float freqR, float freqS )
  {
    super( ox, oy, 
           minSize, maxSize, fill, sw, dotRate,
           source, startSwing1, startSwing2, startSwing3, 
           alpha, 
           freqR, freqS );
  }

  @Override
  void drawDot( Canvas canvas, int x, int y, float size, Paint paint ) 
  {
    // For example, x 10 and size 6 give a square from 7 to 13.
    float halfSize = size * 0.5f;
    float x2 = x - halfSize;
    float y2 = y - halfSize;
    canvas.drawRect( x2, y2, x2 + size, y2 + size, paint );
  }
}
