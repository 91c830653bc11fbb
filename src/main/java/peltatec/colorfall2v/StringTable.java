/*
 * Holds GUI strings read once from a UTF-16 raw resource into static arrays. The strings are
 * stored row by row with stride entries per row, and get returns the entry of row n in the
 * selected group's column. load must run before get or setGroup, since it sets the stride, the row
 * count and the group starts.
 */
package peltatec.colorfall2v;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Table of GUI strings loaded from a raw resource */
class StringTable {
  private static int stride = 0,offset = 0,pageCount = 0;
  private static final String[] strings = new String[1000];
  private static final int[] weights = new int[20];
  private static int groupCount = 0,groupIndex = 0;
  private static final int[] groupStarts = new int[weights.length];
  
  static int getGroupIndex(){ return groupIndex; }
  
  // get a string from the memory table
  static String get(int n){
    // Row n is clamped to the loaded rows, then the group column is added: stride 3, offset 1 and
    // n 4 give index 13.
    n = MathUtil.clamp(0,n,pageCount-1) * stride + offset;
    return strings[n];
  }
  
  static int setGroup(int iGroup){
    groupIndex = MathUtil.clamp(0,iGroup,groupCount-1);
    offset = groupStarts[groupIndex];
    return groupIndex;
  }
  
  /**
   * Steps through groups with wrap-around at both ends: with three groups, 2 plus 1 gives 0 and 0
   * minus 1 gives 2. Returns true if the group changed.
   */
  static boolean advanceGroup(int delta){
    int old = groupIndex;
    groupIndex += delta;
    if (groupIndex >= groupCount) groupIndex = 0;
    groupIndex = setGroup(groupIndex < 0 ? groupCount - 1 : groupIndex);
    return old != groupIndex;
  }
  
  static boolean load(Context context,int fileId){
    // read file lines
    String s;
    BufferedReader br = null;
    try {
      InputStream is = context.getResources().openRawResource(fileId);
      InputStreamReader isr = new InputStreamReader(is,"UTF-16");
      br = new BufferedReader(isr);
      // The first quoted value gives the stride, and each later one fills the next slot. Only text
      // between the first two quote marks is kept; lines with fewer than two quote marks are
      // skipped.
      for(int count=-1; (s = br.readLine()) != null;){
        int i1 = s.indexOf("\"") + 1,i2 = s.indexOf("\"",i1);
        if (i1 < 0 || i2 < 0) continue;
        s = s.substring(i1,i2);
        if (count < 0) {
          stride = MathUtil.max(1,Integer.parseInt(s));
          count = 0;
          continue;
        }
        strings[count] = s;
        // Counts only complete rows: 7 strings at stride 3 give 2 rows.
        pageCount = (count + 1) / stride;
        if (((++count) >= strings.length)) break;
      }
    }
    catch(IOException ex){
      MathUtil.print("File Error in StringTable.load()!");
      ex.printStackTrace();
    }
    finally {
      if (br != null){
        try { br.close(); } 
        catch(IOException ex){ ex.printStackTrace(); }
      }
    }
    
    // create string groups based on the weight numbers of the first row
    groupCount = 0;
    // Row 0 holds group weights: a weight from 1 to stride makes that column the group of that
    // number, and 0 means no group. Each weight is then blanked; a non-numeric entry makes
    // parseInt throw.
    for(int i=0; i < stride; i++){
      weights[i] = MathUtil.clamp(0,Integer.parseInt(strings[i]),stride);
      if (weights[i] > 0) groupCount++;
      strings[i] = "";
    }
    // Group i starts at the first column whose weight is i, else the last column. Weights 2,0,1
    // give group 1 at column 2 and group 2 at column 0.
    for(int i=1; i <= groupCount; i++){
      int j=0;
      for(;j < stride && weights[j] != i; j++){}
      groupStarts[i-1] = MathUtil.min(j,stride-1);
    }
    
    // set initial group/string offset
    setGroup(groupIndex);
    return true;
  }
}
