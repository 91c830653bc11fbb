package peltatec.colorfall2v;

import android.graphics.Canvas;

/** Range of value selectors laid out in a column */
class SelectorGrid {
  private ValueSelector[] selectors;
  private int[][] values;
  private int offset,count;
  private int[] flags;

  /**
   * One selector for each row first..last of valueArrays. Rows with a nonzero flagList entry get
   * selectedStyle.
   */
  SelectorGrid(int[][] valueArrays,int first,int last,TextStyle style,
               ColorPaint bevelDrawer,int[] flagList,TextStyle selectedStyle){
    values = valueArrays;
    flags = flagList;
    offset = first;
    count = last - first + 1;
    selectors = new ValueSelector[count];
    for(int i=0; i < count; i++)
      selectors[i] = new ValueSelector(valuesAt(i),isFlagged(i) ? selectedStyle : style,
                                       DrawMode.BG3D,bevelDrawer);
  }

  /**
   * The row is clamped before adding offset, so out-of-range rows reuse the nearest end row.
   */
  private int[] valuesAt(int index){ return values[offset + clampIndex(index)]; }
  private boolean isFlagged(int index){ return flags[offset + clampIndex(index)] != 0; }

  int clampIndex(int index){ return MathUtil.clamp(0,index,count-1); }
  
  /**
   * Selectors are xFract of the width and centered. Each is selectFract of the height tall, with
   * rows spaced by (selectFract + gapFract) of the height. Width 400 at 0.5 gives 200 wide at
   * left+100.
   */
  void layout(int left,int top,int width,int height,float xFract,float yFract,float selectFract,float gapFract){
    int x0 = MathUtil.round(width * xFract);
    int x1 = (width - x0) / 2;
    int y = top + MathUtil.round(height * yFract);
    int dy = MathUtil.round(height * (selectFract + gapFract));
    int h = MathUtil.round(height * selectFract);
    for(int i=0; i < count; i++){
      selectors[i].setBounds(left + x1,y + i * dy,x0,h);
    }
  }
  
  void draw(Canvas g,boolean nonEmptyOnly){
    // Also switches each shown selector's enabled state to match whether its text is empty.
    if (nonEmptyOnly){
      // draw only shown selectors that have non-empty text
      for(int i=0; i < count; i++){
        if (selectors[i].isShown()){
          boolean drawIt = selectors[i].layoutText().length() > 0;
          selectors[i].setEnabled(drawIt);
          if (drawIt) selectors[i].draw(g);
        }
      }
    }
    else {
      // draw everything
      for(int i=0; i < count; i++)
        selectors[i].draw(g);
    }
  }
  
  ValueSelector selectorAt(int index){
    return selectors[clampIndex(index)];
  }
  
  void updateStyles(TextStyle style,ColorPaint bevelDrawer,TextStyle selectedStyle){
    for(int i=0; i < count; i++)
      selectors[i].setValues(valuesAt(i),isFlagged(i) ? selectedStyle : style,
                             DrawMode.BG3D,bevelDrawer);
  }
    
}
