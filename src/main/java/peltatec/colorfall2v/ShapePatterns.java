/*
 * Block layouts, one array of row strings per level, which AppState hands to Board.loadLayout in
 * level order.
 */
package peltatec.colorfall2v;

/**
 * Within a layout all rows have the same width and the last row is all spaces. The final entry
 * holds a single empty string.
 */
class ShapePatterns
{
  // Block layouts, one per level.
  final static String[][] patterns = 
  {
    {"2015","2015","2015","2015","    "},
    {"20153","20153","20153","20153","     "},
    {"240153","240153","240153","240153","240153","      "},
    {"  015  "," 40153 ","2401537","2401537","2401537","2401537","       "},
    {" 666666 "," 666666 "," 111111 ","11211211","11111111","13111131","11333311"," 117711 ","  1111  ","        "},
    {"   012   ","  40123  "," 6401235 ","864012357","864012357","864012357","864012357","         "},
    {"    01    ","   3012   ","  530124  "," 75301246 ","9753012468","9753012468","9753012468","9753012468","          "},
    {""}
  };
}
