package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws random dots inside (0, 0) to (originX, originY). Their color follows two phase-driven
 * swings around a base color.
 */
abstract class Particle 
{
  private int originX;    ///< Upper bound for random x positions.
  private int originY;    ///< Upper bound for random y positions.
  private float minSize;  ///< Minimum random size of particles.
  private float maxSize;  ///< Maximum random size of particles.
  private float strokeWidth;
  private float rate;     ///< Particles drawn per time unit.
  private int red;        ///< Base red component.
  private int green;      ///< Base green component.
  private int blue;       ///< Base blue component.
  private int redSwing;   ///< Swing margin of red component.
  private int greenSwing; ///< Swing margin of green component.
  private int blueSwing;  ///< Swing margin of blue component.
  
  private int alpha;
  private float phaseSpeedR;
  private float phaseSpeedS;
  
  private float progress; ///< Fractional particle carried to the next frame.
  private float phaseR;   ///< Current phase of the first color swing.
  private float phaseS;   ///< Current phase of the second color swing.
  private int curRed;     ///< Current red component.
  private int curGreen;   ///< Current green component.
  private int curBlue;    ///< Current blue component.
  
  /**
   * The random generator source.
   */
  private static RandomSource rng = new RandomSource( 0 );
  
  /**
   * The paint object being used.
   */
  private ColorPaint paintSource = new ColorPaint();
  
  Particle( int ox, int oy, 
            float minSize, float maxSize, boolean fill, float sw, float dotRate, 
            ColorPaint source, int startSwing1, int startSwing2, int startSwing3, 
            int alpha, 
            float freqR, float freqS )
  {
    configure( ox, oy, 
               minSize, maxSize, fill, sw, dotRate,
               source, startSwing1, startSwing2, startSwing3, 
               alpha, 
               freqR, freqS );
  }

  /**
   * Configure on the fly.
   * 
   * @param minSize The min. size of each particle.
   * @param maxSize The max. size.
   * @param source The basic color definition.
   * @param swing1 Red component swing margin.
   * @param swing2 Green component swing margin.
   * @param swing3 Blue component swing margin.
   */
  void configure( int ox, int oy, 
                  float minSize, float maxSize, boolean fill, float sw, float dotRate, 
                  ColorPaint source, int swing1, int swing2, int swing3, 
                  int alpha, 
                  float freqR, float freqS )
  {
    // The origin is the random position bound that isAt() compares against.
    originX = ox;
    originY = oy;
    this.minSize = minSize;
    this.maxSize = maxSize;
    strokeWidth = sw;
    rate = dotRate;
    setColorTint( source, swing1, swing2, swing3 );
    this.alpha = alpha;
    phaseSpeedR = freqR;
    phaseSpeedS = freqS;
    paintSource.setAlpha( this.alpha );
    paintSource.setFill( fill );
    paintSource.setStrokeWidth( strokeWidth );
    paintSource.setAntiAlias( false );
    progress = 0;
    // The first swing starts half a cycle in; the second starts at zero.
    phaseR = 0.5f;
    phaseS = 0;
  }
    
  /**
   * Drawing animated dots to canvas.
   * 
   * @param canvas The canvas being used.
   * @param deltaT Elapsed time.
   * 
   * @see android.graphics.Canvas
   */
  void advanceAndDraw( Canvas canvas, float deltaT )
  {
    // Fractional dots carry over between frames. Example: rate 30 and deltaT 0.05 give 1.5, so one
    // dot is drawn and 0.5 is kept.
    progress += rate * deltaT;
    int particleCount = (int)progress;
    progress -= particleCount;
    
    // For non-negative speeds each phase stays in [0, 1); it is scaled to radians below.
    phaseR = MathUtil.fraction( phaseR + phaseSpeedR * deltaT );
    float corrR = 6.28318531f * phaseR;
    phaseS = MathUtil.fraction( phaseS + phaseSpeedS * deltaT );
    float corrS = 6.28318531f * phaseS;
    
    // Each channel moves within base plus or minus its swing. setColorTint keeps the base far
    // enough from 0 and 255.
    curRed = MathUtil.round( red + redSwing * MathUtil.sin( corrS ));
    curGreen = MathUtil.round( green + greenSwing * MathUtil.cos( corrR ));
    curBlue = MathUtil.round( MathUtil.sin( corrR ) * ( MathUtil.cos( corrS ) * blueSwing ) + blue );
    
    paintSource.setRgb( curRed, curGreen, curBlue );
    Paint paint = paintSource.getPaint();
    
    float sizeDiff = maxSize - minSize;
    for( int i = 0; i < particleCount; i++ )
    {
      int x = rng.nextBoundedInt( originX );
      int y = rng.nextBoundedInt( originY );
      float size = minSize + rng.nextFloat() * sizeDiff;
      drawDot( canvas, x, y, size, paint );
    }
  }

  abstract void drawDot( Canvas canvas, int x, int y, float size, Paint paint );
  
  /**
   * Setting the swing range for color components.
   * 
   * @param source Base color
   * @param swing1 Red component swing margin.
   * @param swing2 Green component swing margin.
   * @param swing3 Blue component swing margin.
   */
  void setColorTint( ColorPaint source, int swing1, int swing2, int swing3 )
  {
    // Set base values of palette and swing margins.
    
    red = source.getRed();
    green = source.getGreen();
    blue = source.getBlue();
    redSwing = swing1;
    greenSwing = swing2;
    blueSwing = swing3;
    
    // Keep base values far enough from 0 and 255 for the swing.
    
    red = MathUtil.clamp( redSwing, red, 255 - redSwing );
    green = MathUtil.clamp( greenSwing, green, 255 - greenSwing );
    blue = MathUtil.clamp( blueSwing, blue, 255 - blueSwing );
  }

  boolean isAt( int x, int y )
  {
    return x == originX && y == originY;
  }
}
