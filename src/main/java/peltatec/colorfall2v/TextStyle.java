/*
 * A ColorPaint that also sets a sans-serif typeface and text size and measures text in whole
 * pixels.
 */
package peltatec.colorfall2v;

import android.graphics.Typeface;

/** Font rendering through Android Paint objects */
class TextStyle extends ColorPaint {
  private boolean bold = false;
  private float textSize = 0.0f;
  
  TextStyle(int r,int g,int b){ super(r,g,b); }

  /**
   * Always turns on anti-aliasing and subpixel text, whatever was set before.
   */
  void setFont(float textSize,boolean bold){
    this.textSize = textSize;
    this.bold = bold;
    int type = this.bold ? Typeface.BOLD : Typeface.NORMAL;
    Typeface tf = Typeface.create(Typeface.SANS_SERIF,type);
    paint.setTypeface(tf);
    paint.setTextSize(this.textSize);
    setAntiAlias(true);
    paint.setSubpixelText(true);
  }
  
  /**
   * Null text measures as 0.
   */
  int measureWidth(String str){ 
    return str != null ? MathUtil.round(paint.measureText(str)) : 0;
  }
  
  float getTextSize(){ return textSize; }
  int getTextSizeInt(){ return MathUtil.round(textSize); }
}
