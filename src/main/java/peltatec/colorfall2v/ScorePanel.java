/*
 * Draws the high-score table onto a Canvas: a back button with a title, six column headers and one
 * row per entry, with the current game's row always first. setup must run before drawPanel,
 * because it stores the sizes, fonts and column positions and creates the button. Vertical drags
 * change scores.ratio, and its rounded value is the number of ranked rows scrolled past.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Panel display for high scores */
class ScorePanel {
  /**
   * StringTable indices for the six column headers, one per data column.
   */
  private static final int[] labelIds = {12,21,33,13,3,15};
  private static final int labelCount = labelIds.length;
  private TextStyle titleFont,valueFont;
  private ColorPaint bgPaint;
  private int dragStartY,width,height;
  private int[] columnX = new int[labelCount];
  private StringBuilder builder = new StringBuilder(64);

  HighScores scores = null;
  boolean active = false;
  static final String[] modeNames = {"Easy","Hard","dummy"};
  SliderBar backButton = null;
  
  void setScores(HighScores scores){ this.scores = scores; }
  void beginDrag(int y){ dragStartY = y; active = true; }
  
  int getRow(int y){ return MathUtil.round(scores.ratio); }

  boolean drag(int x,int y){
    if (!active) return false;
    int row = getRow(x);
    // A drag across the full panel height moves the scroll by six rows, and dragging up raises it;
    // the result is clamped to 0..size-2.
    float dr = (dragStartY - y) * 6.0f / height;
    scores.ratio = (Float)MathUtil.clampComparable(0.0f,scores.ratio + dr,scores.size-2.0f);
    dragStartY = y;
    // True only when the rounded row changed, so the caller can redraw just then.
    return row != getRow(x);
  }
  
  void setup(TextStyle titleFont,TextStyle valueFont,ColorPaint bgPaint,int width,int height){
    this.width = width;
    this.height = height;
    this.titleFont = titleFont;
    this.valueFont = valueFont;
    this.bgPaint = bgPaint;
    for(int i=0; i < labelCount; i++){
      // Columns split the width evenly: width 600 gives starts 2, 102, 202 and so on.
      float w2 = (float)(this.width * i) / labelCount;
      columnX[i] = MathUtil.round(w2) + 2;
    }

    if (backButton == null) backButton = new SliderBar(9,titleFont,DrawMode.BG3D,bgPaint);
    else backButton.setupStyled(9,titleFont,DrawMode.BG3D,bgPaint);
    backButton.placeAt(2,2,50,30);
  }
  
  void drawPanel(int dragY,Canvas g,String sizeText){
    // draw panel background
    g.drawRect(0,0,width,height,bgPaint.getPaint());
    
    // draw title of list
    backButton.draw(g);
    builder.setLength(0);
    String s = StringTable.get(10);
    builder.append(s);
    builder.append(sizeText);
    s = builder.toString();
    if (s != null){
      int x = backButton.getLeft() + 10,y = backButton.getBottom();
      g.drawText(s,x,y,valueFont.getPaint());
    }

    // draw column headers
    int dy = valueFont.getTextSizeInt(),y = backButton.getBottom() + 1 + dy; 
    for(int i=0; i < labelCount; i++){
      s = StringTable.get(labelIds[i]);
      if (s != null)
        g.drawText(s,columnX[i],y,valueFont.getPaint());
    }
    
    // draw data rows
    Paint p = titleFont.getPaint();
    ScoreEntry entry;
    int maxRow = scores.size;
    int row = getRow(dragY),y0 = y;
    for(int r=0,c; r < maxRow; r++){
      // Row 0 is always drawn; ranked rows 1..row are skipped, and later rows are moved up by row
      // text lines when their y is computed.
      if (r > 0 && r <= row) continue; // scroll only skips list lines
      entry = scores.entries[r];
      // The first column shows a rank: the place the current game would take for row 0, otherwise
      // the row index itself.
      int x = 0,y2 = r == 0 ? scores.lastPlace : r;
      for(c=0; c < labelCount; c++){
        switch(c){
          case 1: x = entry.difficulty; break;
          case 2: x = entry.points; break;
          case 3: x = entry.lines; break;
          case 4: x = entry.level; break;
          case 5: x = entry.time; break;
          default: x = y2; break;
        }
        // draw string value
        builder.setLength(0);
        // Difficulty indexes modeNames.
        if (c == 1) builder.append(modeNames[x]);
        else builder.append(x);
        s = builder.toString();
        x = columnX[c] + 4;
        // Row r sits r+1 text lines below the headers, and ranked rows move up row lines. With dy
        // 20 and row 3, row 5 lands at 120 - 60 = 60 below the header line.
        y = (r + 1) * dy + y0 + ((r != 0) ? -dy * row : 0);
        if (s != null) g.drawText(s,x,y,p);
      }
      // limit output length
      if (y > this.height) break;
      // Only the current-game row uses the title font; every row after it uses the value font.
      p = (r == 0) ? valueFont.getPaint() : p;
    }
  }
}
