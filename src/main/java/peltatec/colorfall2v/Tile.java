/*
 * A screen rectangle that shows either a numbered label from StringTable or a literal string,
 * centred in its bounds, over an optional background. Text is measured with the TextStyle on every
 * change of label or bounds, so a style must be set through the constructor or a WithStyle setter
 * before any layout. setModeAndPalette chooses the background, and showNumber and showText reset
 * it to transparent. Bounds are inclusive, so right is left + width - 1.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

class Tile 
{
  private int labelIndex = 0;
  private String text = null;
  private boolean useText = false;
  TextStyle textStyle;
  private ShadedFrame background = null;
  private DrawMode mode;
  private int textWidth;
  private int textHeight;
  private int textX;
  private int textY;
  private ColorPaint palette;
  
  int top;
  int bottom;
  int left;
  int right;
  int width;
  int height;
  
  Tile() {}
  
  Tile( int num, TextStyle style )
  {
    showNumber( num, style );
  }
  
  // sizing
  
  private void layoutText()
  {
    String label = useText? text : StringTable.get( labelIndex );
    textWidth = textStyle.measureWidth( label );
    // The text height is taken as 75% of the text size rather than measured.
    textHeight = MathUtil.round( textStyle.getTextSize() * 0.75f );
    // For example, left 10, width 100 and text width 40 give textX 40.
    textX = left + (( width - textWidth ) / 2 );
    // textY is the baseline. For example, top 0, height 40 and text height 24 give 0 + 8 + 24 - 1
    // = 31.
    textY = top + (( height - textHeight ) / 2 ) + textHeight - 1;
  }
  
  void setCenteredBounds( int centerX, int boxWidth, int boxTop, int boxHeight )
  {
    // The width uses the text width from the previous layout, so the label must be set first. For
    // example, centerX 100, text width 40 and boxWidth 20 give width 60, left 70 and right 129.
    width = textWidth + boxWidth;
    left = centerX - (width / 2);
    top = boxTop;
    height = boxHeight;
    right = left + width - 1;
    bottom = top + height - 1;
    
    layoutText();
  }
  
  void setBounds( int boxLeft, int boxTop, int boxWidth, int boxHeight )
  {
    left = boxLeft;
    top = boxTop;
    height = boxHeight;
    width = boxWidth;
    right = left + width - 1;
    bottom = top + height - 1;
    
    layoutText();
  }
  
  void placeAt( int boxLeft, int boxTop, int boxWidthAdj, int boxHeightAdj )
  {
    left = boxLeft;
    top = boxTop;
    // Like setCenteredBounds, this sizes the tile from the text measured at the previous layout.
    width = textWidth + boxWidthAdj;
    height = textHeight + boxHeightAdj;
    right = width + left - 1;
    bottom = height + top - 1;
    
    layoutText();
  }
  
  // background display mode
  
  void setModeAndPalette( DrawMode newMode, ColorPaint newPalette )
  {
    mode = newMode;
    palette = newPalette;
    
    // Only BG3D needs a ShadedFrame, and an existing frame is reconfigured rather than replaced.
    // Since BG3D can only be set here, the frame exists whenever draw uses it.
    if( mode == DrawMode.BG3D )
    {
      if( background == null )
      {
        background = new ShadedFrame( palette, 1 );
      }
      else
      {
        background.configure( palette, 1 );
      }
    }
  }
  
  // drawing
  
  void draw( Canvas canvas )
  {
    drawBackground( canvas );
    drawText( canvas );
  }
  
  void drawText( Canvas canvas )
  {
    String label = useText? text : StringTable.get( labelIndex );
    // Both the StringTable lookup and a literal text can be null, and then no text is drawn.
    if( label != null )
    {
      canvas.drawText( label, textX, textY, textStyle.getPaint() );
    }
  }
  
  void drawBackground( Canvas canvas )
  {
    if( mode != DrawMode.TRANS )
    {
      if( mode == DrawMode.FLAT )
      {
        // The far edge is left + width, one past the inclusive right bound.
        canvas.drawRect( left, top, left + width, top + height, palette.getPaint() );
      }
      else
      {
        background.draw( canvas, left, top, width, height );
      }
    }
  }
  
  // visuals
  
  void showNumber( int num, TextStyle style )
  {
    setNumberWithStyle( num, style );
    // Showing a new number or text always drops any background back to transparent.
    mode = DrawMode.TRANS;
  }
  
  void showText( String newText, TextStyle style )
  {
    setTextWithStyle( newText, style );
    mode = DrawMode.TRANS;
  }
  
  // access
  
  int getLeft()
  {
    return left;
  }
  
  int getRight()
  {
    return right;
  }
  
  boolean contains( int x, int y )
  {
    // Both bounds count as inside.
    return MathUtil.inRange( left, x, right )
        && MathUtil.inRange( top, y, bottom );
  }
  
  int getBottom()
  {
    return bottom;
  }
  
  // text
  
  void setNumberWithStyle( int num, TextStyle style )
  {
    textStyle = style;
    setNumber( num );
  }
  
  void setText( String newText )
  {
    useText = true;
    text = newText;
    // The text is re-laid out immediately so it stays centred in the current bounds.
    layoutText();
  }
  
  void setTextWithStyle( String str, TextStyle style )
  {
    textStyle = style;
    setText( str );
  }
  
  void setNumber( int num )
  {
    useText = false;
    labelIndex = num;
    layoutText();
  }  
  
  int getTextY()
  {
    return textY;
  }
  
  int getTextWidth()
  {
    return textWidth;
  }
}
