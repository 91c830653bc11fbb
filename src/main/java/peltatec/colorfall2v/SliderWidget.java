/*
 * A horizontal slider that keeps a float value in [minValue, maxValue] and shows it as a labelled
 * thumb along a track. setBounds records the track and uses the current thumb width, so the label
 * should be set first. setRange sets the limits, and each draw places the thumb from the value. A
 * press enables it, startDrag records the start point and value, and dragTo moves the value by the
 * horizontal distance.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

/** Draggable value slider with an optional frame behind the thumb */
class SliderWidget extends SliderBar {
  private ShadedFrame bevel = null;
  private boolean animating = true;
  private int dragStartX,dragStartY,trackStart,trackEnd,trackLength;
  private float dragStartValue;
  private DrawMode drawMode;
  
  float value,minValue,maxValue,range;
  private ColorPaint fillPaint;
  private int trackLeft, trackTop, trackRight, trackBottom, trackWidth, trackHeight, thumbWidth;
  
  /**
   * Stores the whole track; the inherited bounds hold only the thumb, set in placeThumb. The track
   * is inset by half a thumb so the thumb stays inside. trackLength is at least 1 so drags never
   * divide by zero.
   */
  @Override
  void setBounds(int x,int y,int w,int h){
    trackLeft = x;
    trackTop = y;
    trackWidth = w;
    trackHeight = h;
    trackRight = trackLeft + trackWidth - 1;
    trackBottom = trackTop + trackHeight - 1;
    trackStart = trackLeft + thumbWidth / 2;
    trackEnd = trackRight - thumbWidth / 2;
    trackLength = MathUtil.max(1,trackEnd - trackStart);
  }
  
  // set number label
  void setIntLabel(int n,TextStyle style,int margin){
    animating = true;
    setup(n,style);
    thumbWidth = getTextWidth() + margin;
  }
  
  // set string label
  void setLabel(String text,TextStyle style,int margin){
    animating = true;
    setupText(text,style);
    thumbWidth = getTextWidth() + margin;
  }
  
  private void placeThumb(){
    // Maps the value to the thumb center: with trackStart 10, trackLength 200, range 0..100 and
    // value 25, the center is 60. setRange must give a non-zero range.
    int x = trackStart + MathUtil.round(trackLength * (value-minValue) / range);
    super.setBounds(x - thumbWidth / 2,trackTop,thumbWidth,trackHeight);
  }
  
  /**
   * mode2 and bevelDrawer pick the track look, and BG3D builds or restyles the bevel drawn for it;
   * mode and bgPaint go to the thumb.
   */
  void setDrawMode(DrawMode mode,ColorPaint bgPaint,DrawMode mode2,ColorPaint bevelDrawer){
    drawMode = mode2;
    fillPaint = bevelDrawer;
    if (drawMode == DrawMode.BG3D) {
      if (bevel == null) 
        bevel = new ShadedFrame(fillPaint,1);
      else
        bevel.configure(fillPaint,1);
    }
    super.setModeAndPalette(mode,bgPaint);
  }
  
  @Override
  void draw(Canvas g){
    placeThumb();
    // TRANS draws no track and FLAT a filled rectangle; the thumb is drawn last, over the track.
    if (drawMode != DrawMode.TRANS){
      if (drawMode == DrawMode.FLAT)
        g.drawRect(trackLeft,trackTop,trackLeft + trackWidth,trackTop + trackHeight,fillPaint.getPaint());
      else 
        bevel.draw(g,trackLeft,trackTop,trackWidth,trackHeight);
    }
    super.draw(g);
  }
  
  boolean dragTo(int x,int y){
    if (!isEnabled()) return false;
    float oldValue = value;
    if (animating){
      // The value moves in proportion to the horizontal distance from the drag start: with range
      // 100 and trackLength 200, 50 pixels right adds 25 before clamping. Vertical motion is
      // ignored.
      value = dragStartValue + range * (x - dragStartX) / trackLength;
      value = (Float) MathUtil.clampComparable(minValue,value,maxValue);
    }
    // False when disabled or when the value did not change.
    return oldValue != value;
  }
  
  void setValue(float newValue){
    value = (Float)MathUtil.clampComparable(minValue,newValue,maxValue);
  }
  
  void startDrag(int x,int y){
    dragStartX = x;
    dragStartY = y;
    dragStartValue = value;
  }
  
  void setRange(float min,float max){
    minValue = min;
    maxValue = max;
    range = max - min;
  }
  
  /**
   * A hit enables the slider, which dragTo requires; a miss leaves it as it is.
   */
  boolean pressAt(int x,int y){
    if (!containsAlways(x,y)) return false;
    setEnabled(true);
    return true;
  }
  
}
