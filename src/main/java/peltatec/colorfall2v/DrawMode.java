/*
 * Background modes used by Tile: TRANS draws no background, FLAT a plain rectangle, and BG3D a
 * ShadedFrame.
 */
package peltatec.colorfall2v;

enum DrawMode 
{
  TRANS, FLAT, BG3D;
}
