/*
 * Stores a ranked score table in which slot 0 holds the current game and slots 1 to size-1 hold
 * ranked entries. findPlace finds the rank for an entry, and insertEntry shifts lower entries down
 * one slot before copying the new one in. Entries are copied field by field, so callers keep their
 * own objects.
 */
package peltatec.colorfall2v;

import java.io.Serializable;

/** Highscore entry array and the current game statistics */
class HighScores implements Serializable {
  ScoreEntry[] entries;
  ScoreEntry pending = new ScoreEntry();
  /**
   * size counts slot 0 too, so an empty list has size 1; ratio is the scroll position that
   * ScorePanel reads and changes.
   */
  int size = 1,lastPlace = 0;
  float ratio = 0.0f;

  HighScores(){
    entries = new ScoreEntry[101];
    for(int i=0; i < entries.length; i++){
      entries[i] = new ScoreEntry();
    }
  }
  
  void setEntry(int n,ScoreEntry entry){
    if (n < entries.length){
      ScoreEntry se = entries[n];
      se.difficulty = entry.difficulty;
      se.points = entry.points;
      se.lines = entry.lines;
      se.level = entry.level;
      se.time = entry.time;
      se.rating = entry.rating;
    }
  }
  
  /**
   * When the table is full, the shift writes index entries.length only through setEntry, which
   * ignores it, so the last entry drops off and size stays at 101.
   */
  void insertEntry(int place,ScoreEntry entry){
    if (place < entries.length){
      for(int i=size - 1; i >= place; i--){
        setEntry(i+1,entries[i]);
      }
      setEntry(place,entry);
      if (size < entries.length) size++;
    }
  }

  /**
   * Returns the first ranked slot whose entry ranks below the new one, comparing difficulty,
   * points, lines and level from high to low, then time from short to long, or size if none does;
   * an equal time goes ahead.
   */
  int findPlace(ScoreEntry entry){
    int i = 1;
    if (size > 1){
      for(; i < size; i++){
        ScoreEntry se = entries[i];
        if (entry.difficulty > se.difficulty) break;
        if (entry.difficulty < se.difficulty) continue;
        // difficulty is equal
        if (entry.points > se.points) break;
        if (entry.points < se.points) continue;
        // points are also equal
        if (entry.lines > se.lines) break;
        if (entry.lines < se.lines) continue;
        // lines are also equal
        if (entry.level > se.level) break;
        if (entry.level < se.level) continue;
        // level is still equal, shorter or equal time wins
        if (entry.time <= se.time) break;
      }
    }
    return i;
  }
  
  void insert(ScoreEntry entry){
    insertEntry(findPlace(entry),entry);
  }
  
  void setCurrent(ScoreEntry entry){
    setEntry(0,entry);
    lastPlace = findPlace(entry);
  }
}
