package peltatec.colorfall2v;

/**
 * Serializable through SaveRecord. All counts start at zero.
 */
class ScoreRecord extends SaveRecord
{
  int hits = 0;
  int misses = 0;
  int best = 0;
}
