package peltatec.colorfall2v;

/**
 * Serializable through SaveRecord. Starts neither falling nor landed.
 */
class MoveRecord extends SaveRecord
{
  int row;
  int column;
  float posX;
  float posY;
  float gravity;
  float velocityX;
  float velocityY;
  float radius;
  boolean falling = false;
  boolean landed = false;
}
