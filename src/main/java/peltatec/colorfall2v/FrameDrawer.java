/*
 * Draws a bevelled rectangle: an interior filled with the palette colour, surrounded by rings of
 * one-pixel lines, with each edge drawn in its own darkened copy of the palette. setPalette must
 * be called before drawing, because palette starts unset. setWidths only stores the edge factors,
 * and they take effect on the next setPalette.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Paint;

class FrameDrawer
{
  private ColorPaint palette;
  /**
   * The four edge values are the factors handed to ColorPaint.darken for each edge's shade.
   */
  private float leftWidth = 1.4f;
  private float topWidth = 1.4f;
  private float rightWidth = 0.7f;
  private float bottomWidth = 0.7f;
  private ColorPaint leftShade = new ColorPaint();
  private ColorPaint rightShade = new ColorPaint();
  private ColorPaint topShade = new ColorPaint();
  private ColorPaint bottomShade = new ColorPaint();
  
  
  static void drawFrame( Canvas canvas, 
                         FrameDrawer frameDrawer, 
                         int x, int y, int width, int height, int frame )
  {
    drawFrameAlpha( canvas, 
                    frameDrawer, 
                    x, y, width, height, frame, 255 );
  }
  
  static void drawFrameAlpha( Canvas canvas, 
                              FrameDrawer frameDrawer, 
                              int x, int y, int width, int height, int frame, int alpha )
  {
    int x2 = x + frame;
    int y2 = y + frame;
    Paint fillPaint = frameDrawer.palette.getPaint();
    // The alpha applies only to the interior fill. The edge lines use their shade paints
    // unchanged.
    fillPaint.setAlpha( alpha );
    // The interior is inset by frame on every side. For example, x 10, width 100 and frame 4 fill
    // from 14 to 106, which is 92 wide.
    canvas.drawRect( x2, y2, x2 + width - frame * 2, y2 + height - frame * 2, fillPaint );
    
    int right = x + width - 1;
    int bottom = y + height - 1;
    // Ring i is drawn i pixels in from the outside, so a frame of 3 draws three nested rings. The
    // left and right lines start one pixel below the top line.
    for( int i = 0; i < frame; i++ )
    {
      canvas.drawLine( x + i,          y + i, right - i + 1, y + i, frameDrawer.topShade.getPaint() );
      canvas.drawLine( x + i, bottom - i, right - i + 1, bottom - i, frameDrawer.bottomShade.getPaint() );
      canvas.drawLine( x + i, y + i + 1, x + i, bottom - i - 1 + 1, frameDrawer.leftShade.getPaint() );
      canvas.drawLine( right - i, y + i + 1, right - i, bottom - i - 1 + 1, frameDrawer.rightShade.getPaint() );
    }
  }
  
  void setPalette( ColorPaint newPalette )
  {
    palette = newPalette;
    // The edge shades are recomputed only here, so later changes to the palette or the widths show
    // only after another call.
    copyShade( leftShade, palette, leftWidth );
    copyShade( rightShade, palette, rightWidth ); 
    copyShade( topShade, palette, topWidth );
    copyShade( bottomShade, palette, bottomWidth );
  }
  
  static void copyShade( ColorPaint to, ColorPaint from, float factor )
  {
    // The shade is copied first and then darkened, which leaves the source palette unchanged.
    to.copyFrom( from );
    to.darken( factor );
  }
  
  void setWidths( float left, float top, float right, float bottom )
  {
    leftWidth = left;
    rightWidth = right;
    topWidth = top;
    bottomWidth = bottom;
  }
}
