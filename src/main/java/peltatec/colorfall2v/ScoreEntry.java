/*
 * Holds one game's result fields; toScore maps a ratio to points at 200 per unit, truncated, so
 * 0.75 gives 150.
 */
package peltatec.colorfall2v;

import java.io.Serializable;

/** Highscore and game statistics data */
class ScoreEntry implements Serializable {
  int difficulty = 0,points = 0,lines = 0,level = 0,time = 0;
  float rating = 0.0f;
  
  static int toScore(float ratio){
    return (int)(200 * ratio);
  }
}
