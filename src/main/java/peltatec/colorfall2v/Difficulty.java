/*
 * Keeps two lists indexed by colour, in the order addColor was called: a FrameDrawer holding the
 * palette and a BitmapRenderer holding that colour's shaded bitmap. configure renders every colour
 * for one cell size and style. draw renders a colour again only when its bitmap no longer matches
 * the size and the current style, and then draws it.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Block renderer: one shaded bitmap per added colour. Board pieces are drawn inside a clip
 * rectangle (the board and its two side strips); flying pieces are not clipped.
 */
class Difficulty {
  private ArrayList<FrameDrawer> frames = new ArrayList<FrameDrawer>();
  private ArrayList<BitmapRenderer> renderers = new ArrayList<BitmapRenderer>();
  private int style = 0;
  private Rect clip = new Rect();

  void addColor(ColorPaint color){
    FrameDrawer frame = new FrameDrawer();
    frame.setPalette(color);
    frames.add(frame);
    renderers.add(new BitmapRenderer());
  }

  /**
   * count is the texture style of SizeTable: 0 plain, 1 sparkle, 2 scatter.
   */
  void configure(int cellWidth,int cellHeight,int pieceSize,int count){
    style = count;
    for(int i=0; i < frames.size(); i++)
      renderers.get(i).render(frames.get(i),cellWidth,cellHeight,pieceSize,style);
  }

  void setClip(int left,int top,int right,int bottom){ clip.set(left,top,right,bottom); }

  void draw(Canvas g,int colour,int x,int y,int w,int h,int size,boolean clipped){
    BitmapRenderer renderer = renderers.get(colour);
    if (!renderer.matches(w,h,size,style)) renderer.render(frames.get(colour),w,h,size,style);
    if (clipped){
      // save and restore bracket the clip, so it ends with this piece.
      g.save();
      g.clipRect(clip);
    }
    g.drawBitmap(renderer.bitmap,x,y,null);
    if (clipped) g.restore();
  }
}
