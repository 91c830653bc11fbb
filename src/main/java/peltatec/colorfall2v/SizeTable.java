/*
 * Picks one of nine pairs of size factor and count by index, and scales sizes against a base of
 * 48.
 */
package peltatec.colorfall2v;

class SizeTable
{
  private final static int[][] sizes = {
    { 0, 0 },
    { 4, 0 },
    { 8, 0 },
    { 0, 1 },
    { 4, 1 },
    { 8, 1 },
    { 0, 2 },
    { 4, 2 },
    { 8, 2 }
  };
  final static int maxIndex = sizes.length - 1;
  private int index;
  
  SizeTable(){ setIndex( 0 ); }
  
  int getIndex(){ return index; }
  int getCount(){ return sizes[ index ][ 1 ]; }
  
  void setIndex( int newIndex )
  {
    // The index is capped only from above, so 12 becomes 8, while a negative index is kept and
    // fails on lookup.
    index = MathUtil.min( newIndex, maxIndex );
  }
  
  int scaleToSize( int size )
  {
    // For example, factor 4 and size 96 give round(384 / 48) = 8. A factor of 0 gives 0, which is
    // raised to 1.
    int scaledSize = MathUtil.round( ( (float)sizes[ index ][ 0 ] * size ) / 48.0f );
    return scaledSize == 0? 1 : scaledSize;
  }
}
