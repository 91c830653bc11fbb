/*
 * A save record that adds kind, age and group integers, all starting at 0.
 */
package peltatec.colorfall2v;

class ScoreRecord extends SaveRecord
{
  int kind = 0;
  int age = 0;
  int group = 0;
}
