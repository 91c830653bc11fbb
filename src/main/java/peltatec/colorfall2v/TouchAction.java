package peltatec.colorfall2v;

/**
 * Pointer phases of a touch.
 */
enum TouchAction 
{
  DOWN, MOVE, UP;
}
