/*
 * Wraps an Android Paint together with its own copy of the alpha and RGB channels, so colors can
 * be darkened, mixed or copied without reading them back from the Paint. Every color change goes
 * through setArgb, which keeps the integer fields and the Paint in step. save and restore form a
 * pair that stores and puts back anti-aliasing, stroke width and style, but never the color.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

/** Abstracts from thick and colored Paint objects */
class ColorPaint {
  Paint paint = new Paint();
  /**
   * Channel copies that darken, mix, copyFrom and getColor read; they match the Paint only while
   * every color change goes through setArgb.
   */
  private int alpha = 255,red = 0,green = 0,blue = 0;
  private float savedStrokeWidth = 0.0f;
  private Style savedStyle = Style.FILL;
  private boolean antiAlias = false,savedAntiAlias = false;
  
  ColorPaint(){ this(0,0,0); }
  
  ColorPaint(int r,int g,int b){
    setRgb(r,g,b);
    setFill(true);
    setAntiAlias(false);
  }
  
  void setFill(boolean doFill){
    Style style = doFill ? Style.FILL : Style.STROKE;
    paint.setStyle(style);
  }

  /**
   * Scales each channel by iLevel, rounds it and clamps it to 0..255, leaving alpha as it is. Red
   * 200 at 0.5 becomes 100, and at 2.0 it clamps to 255.
   */
  void darken(float iLevel){
    red   = MathUtil.clamp(0,MathUtil.round(iLevel * red),255);
    green = MathUtil.clamp(0,MathUtil.round(iLevel * green),255);
    blue  = MathUtil.clamp(0,MathUtil.round(iLevel * blue),255);
    paint.setARGB(alpha,red,green,blue);
  }
  
  /**
   * Puts back what the last save captured; before any save this sets anti-aliasing off, stroke
   * width 0 and FILL.
   */
  void restore(){
    setAntiAlias(savedAntiAlias);
    setStrokeWidth(savedStrokeWidth);
    setStyle(savedStyle);
  }
  
  static void drawPolyline(Canvas g,ColorPaint paint,int x1,int y1,int x2,int y2,int x3,int y3){
    Paint p = paint.getPaint();
    g.drawLine(x1,y1,x2,y2,p);
    g.drawLine(x2,y2,x3,y3,p);
  }
    
  void copyFrom(ColorPaint cp){ setArgb(cp.alpha,cp.red,cp.green,cp.blue); }

  void setArgb(int a,int r,int g,int b){
    alpha = a; red = r; green = g; blue = b;
    paint.setARGB(alpha,red,green,blue);
  }

  void setRgb(int r,int g,int b){ setArgb(alpha,r,g,b); }

  void setStrokeWidth(float width){ paint.setStrokeWidth(width); }

  void setStyle(Style style){ paint.setStyle(style); }
  
  void setAntiAlias(boolean antiAlias){
    this.antiAlias = antiAlias;
    paint.setAntiAlias(antiAlias);
  }

  /**
   * Linear blend in which t weights cp1: t 0.25 with reds 200 and 100 gives 0.25*200 + 0.75*100 =
   * 125. This paint keeps its own alpha.
   */
  void mix(float t,ColorPaint cp1,ColorPaint cp2){
    int r1,g1,b1,r2,g2,b2;
    r1 = cp1.red;
    g1 = cp1.green;
    b1 = cp1.blue;
    r2 = cp2.red;
    g2 = cp2.green;
    b2 = cp2.blue;
    red = MathUtil.round(r1 * t + r2 * (1.0f - t));
    green = MathUtil.round(g1 * t + g2 * (1.0f - t));
    blue = MathUtil.round(b1 * t + b2 * (1.0f - t));
    setRgb(red,green,blue);
  }

  /**
   * Reads anti-aliasing from the field and width and style from the Paint, so restore brings back
   * exactly these three settings.
   */
  void save(){
    savedAntiAlias = isAntiAlias();
    savedStrokeWidth = getStrokeWidth();
    savedStyle = getStyle();
  }

  void setAlpha(int value){ setArgb(value,red,green,blue); }

  boolean isAntiAlias(){ return antiAlias; }
  float getStrokeWidth(){ return paint.getStrokeWidth(); }
  Paint.Style getStyle(){ return paint.getStyle(); }

  Paint getPaint(){ return paint; }
  int getRed(){ return red; }
  int getGreen(){ return green; }
  int getBlue(){ return blue; }
  int getColor() {
    return Color.argb(alpha,red,green,blue);
  }
}
