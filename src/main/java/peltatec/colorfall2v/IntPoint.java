/*
 * Mutable grid position; the two-argument constructor takes the column before the row.
 */
package peltatec.colorfall2v;

/** 2D integer point */
class IntPoint {
  int row,column;
  
  IntPoint(){
    row = 0;
    column = 0;
  }
  
  IntPoint(int c,int r){
    column = c;
    row = r;
  }
}
