package peltatec.colorfall2v;

/**
 * Serializable through SaveRecord. Starts neither moving nor settled.
 */
class MoveRecord extends SaveRecord
{
  int row;
  int column;
  float x;
  float y;
  float targetX;
  float velocityX;
  float velocityY;
  float targetY;
  boolean moving = false;
  boolean settled = false;
}
