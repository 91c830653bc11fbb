/*
 * Draws a beveled rectangle by passing a FrameDrawer, set up with fixed width factors and the
 * given palette, to FrameDrawer.drawFrame along with the bevel width; configure can restyle it
 * later.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

/** Frame with 3D bevel look */
class ShadedFrame {
  private FrameDrawer shape = new FrameDrawer();
  private int bevelWidth;
  
  ShadedFrame(ColorPaint bevelDrawer,int bevelWidth){
    configure(bevelDrawer,bevelWidth);
  }
  
  void configure(ColorPaint bevelDrawer,int bevelWidth){
    shape.setWidths(1.15f,1.3f,0.85f,0.7f);
    shape.setPalette(bevelDrawer);
    this.bevelWidth = bevelWidth;
  }
  
  void draw(Canvas g,int x1,int y1,int width,int height){
    FrameDrawer.drawFrame(g,shape,x1,y1,width,height,bevelWidth);
  }
}
