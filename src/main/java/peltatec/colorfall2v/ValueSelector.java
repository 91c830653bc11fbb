/*
 * A SliderBar whose label is the StringTable entry for the current index in a list of string ids.
 * The label can start with a prefix and end with a separated list of numbers. Each setter that
 * changes one of these parts rebuilds the label through layoutText and passes it to setText, and
 * draw does nothing while shown is false.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

/** Clickable value selection widget */
class ValueSelector extends SliderBar {
  private String prefix = null;
  private int[] numbers = null;
  private int index = 0;
  private boolean shown = true;
  private boolean listMode = false;
  private int[] values = null;
  private String separator = " ";
  private StringBuilder builder = null;
  
  ValueSelector(int[] values,TextStyle style,DrawMode drawMode,ColorPaint bevelDrawer){
    setValues(values,style,drawMode,bevelDrawer);
  }
  
  void setValues(int[] values,TextStyle style,DrawMode drawMode,ColorPaint bevelDrawer){
    index = 0;
    this.values = values;
    // Always restarts at index 0, labelled with the first id.
    setupStyled(values[0],style,drawMode,bevelDrawer);
    // Re-applies any numbers held from before, so a restyle keeps them; outside list mode this
    // does nothing.
    setNumbers(numbers);
  }
  
  /**
   * Without a prefix or list mode, the table string is returned as is. Otherwise the result is
   * prefix + string + numbers: prefix "P", string "S" and numbers 3 and 4 with separator " " give
   * "PS3 4".
   */
  String layoutText(){
    String str = StringTable.get(values[index]);
    if (prefix == null && !listMode)
      return str;
    // if prefix or number list, then add elements
    if (builder == null) 
      builder = new StringBuilder(64);
    else 
      builder.setLength(0);
    // prefix
    if (prefix != null) 
      builder.append(prefix);
    // main value string
    builder.append(str);
    // number list
    if (listMode){
      for(int i=0; i < numbers.length; i++){
        if (i > 0) builder.append(separator);
        builder.append(numbers[i]);
      }
    }
    
    return builder.toString(); 
  }
  
  void setPrefix(String prefix){
    this.prefix = prefix;
    setText(layoutText());
  }
  
  /**
   * Count 0 or less turns list mode off. The array is kept when its length matches, so numbers
   * survive repeated calls with the same count; the text is not refreshed.
   */
  void setNumberCount(int count){
    // number list mode needs count > 0
    if (count <= 0) listMode = false;
    else listMode = true;
    // keep number array if size has not changed
    if (numbers == null || numbers.length != count) 
      numbers = new int[count];
  }
  
  void setNumber(int n,int value){
    if (listMode){
      numbers[n] = value;
      setText(layoutText());
    }
  }
  
  /**
   * Copies as many values as both arrays hold; extra slots keep their old values.
   */
  void setNumbers(int[] values){
    if (!listMode) return;
    for(int i=0,n=MathUtil.min(this.numbers.length,values.length); i < n; i++)
      this.numbers[i] = values[i];
    setText(layoutText());
  }
  
  int getNumber(int index){ return numbers == null ? 0 : numbers[index]; }
  
  void setIndex(int index){
    // The index is clamped into the id list before the change test, so an out-of-range request
    // selects the nearest end.
    index = MathUtil.max(0,MathUtil.clamp(0,index,values.length-1));
    if (this.index != index){
      this.index = index;
      // Text changes only when the index really changes; it is rebuilt with prefix and list.
      setNumber(values[this.index]);
      setText(layoutText());
    }
  }
  
  int getIndex(){ return index; }
  
  @Override
  void draw(Canvas g){
    if (shown) super.draw(g);
  }
  
  void setSeparator(String separator){
    this.separator = separator;
    setText(layoutText());
  }
  
  boolean isShown(){ return shown; }
}
