package peltatec.colorfall2v;

/**
 * One pointer sample with its action.
 */
class TouchEvent
{
  TouchAction action;
  int pointerX;
  int pointerY;
  
  TouchEvent( TouchAction act, int x, int y )
  {
    action = act;
    pointerX = x;
    pointerY = y;
  }

}
