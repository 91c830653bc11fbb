package peltatec.colorfall2v;

/** Alignment like gravity in android */
enum Alignment {
  /**
   * Ordinal order is NONE, LEFT, CENTER, RIGHT; reordering changes ordinal().
   */
  NONE, LEFT, CENTER, RIGHT
}
