/*
 * Draws a framed panel into a cached RGB_565 bitmap and can add a random texture over it. render
 * keeps the bitmap while the size stays the same, draws the frame through FrameDrawer, then
 * applies the diagonal sparkle for style 1 or the brightening scatter for style 2. matches lets a
 * caller skip redrawing when all the parameters equal those of the last render. The random source
 * is static and seeded with 0, so it is shared by all instances and the texture depends on how
 * many draws came before.
 */
package peltatec.colorfall2v;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapRenderer 
{
  private static RandomSource rng = new RandomSource( 0 ); 
  private int width = 0;
  private int height = 0;
  private int margin = 0;
  private int patternMode = 0;
  private ColorFade colorMixer = new ColorFade();
    
  Bitmap bitmap = null;
  Canvas canvas = new Canvas();

  private void applyDiagonalSparkle() 
  {
    // Both shades come from the single pixel at (margin, margin), so the texture assumes the
    // interior fill is one colour.
    int textureEven = shadePixel( margin, margin, 1.2f );
    int textureOdd = shadePixel( margin, margin, 0.85f );
    // The limit stops two short of the inner edge so that x + 2 stays inside the frame.
    int maxX = width - margin - 2;
    int maxY = height - margin - 1;
    
    // Rows start at margin + 1 so that y - 1 never reaches into the frame.
    for( int y = margin + 1; y < maxY; y += 2 ) 
    {
      for( int x = margin; x < maxX; x += 2 ) 
      {
        if( rng.nextFloat() > 0.5f ) continue;
        // Each chosen cell gets a four-pixel diamond: the 1.2 shade on its left and top pixels,
        // the 0.85 shade on its right and bottom pixels.
        bitmap.setPixel( x, y, textureEven );
        bitmap.setPixel( x + 1, y - 1, textureEven );
        bitmap.setPixel( x + 1, y + 1, textureOdd );
        bitmap.setPixel( x + 2, y, textureOdd );
      }
    }
  }

  private void applyBrightenScatter() 
  {
    int maxX = width - margin - 1;
    int maxY = height - margin - 1;
    
    for( int y = margin; y < maxY; y++ ) 
    {
      for( int x = margin; x < maxX; x++ ) 
      {
        if( rng.nextFloat() > 0.5f ) continue;
        // Unlike the sparkle, this reads each pixel's current colour. Pixels hit more than once,
        // including (x + 1, y + 1) revisited on the next row, have their changes compounded.
        brightenPixel( x, y, 1.2f );
        brightenPixel( x + 1, y + 1, 0.85f );
      }
    }
  }

  private void brightenPixel( int x, int y, float factor ) 
  {
    int existingColor = bitmap.getPixel( x, y );
    colorMixer.setColor( existingColor );
    int newColor = colorMixer.fade( factor, factor, factor );
    bitmap.setPixel( x, y, newColor );
  }
  
  int shadePixel( int x, int y, float factor ) 
  {
    int existingColor = bitmap.getPixel( x, y );
    colorMixer.setColor( existingColor );
    return colorMixer.fade( factor, factor, factor );
  }
  
  // public

  void render( FrameDrawer frameDrawer, int imageWidth, int imageHeight, 
               int innerMargin, int style ) 
  {
    if( bitmap != null ) {
      // Only a change of size recycles the bitmap. A change of margin or style reuses it and draws
      // over it.
      if( imageWidth != width || imageHeight != height ) 
      {
        bitmap.recycle();
        bitmap = null;
      }
    }
    width = imageWidth;
    height = imageHeight;
    margin = innerMargin;
    patternMode = style;
    if( bitmap == null ) 
    {
      bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
    }
    // The canvas is rebound on every call because the bitmap may have been replaced above.
    canvas.setBitmap( bitmap );
    FrameDrawer.drawFrame( canvas, frameDrawer, 0, 0, width, height, margin );
    // Any other style value leaves just the plain frame.
    if( patternMode == 1 ) 
    {
      applyDiagonalSparkle();
    }
    if( patternMode == 2 ) 
    {
      applyBrightenScatter();
    }
  }
  
  boolean matches( int w, int h, int m, int mode ) 
  {
    return bitmap != null 
        && w == width 
        && h == height 
        && m == margin 
        && mode == patternMode;
  }
}
