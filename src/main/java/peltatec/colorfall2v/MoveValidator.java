/*
 * Checks and caps the colour count, board.spec.combo, against the group size and the cell count
 * that levelSizes gives for a level.
 */
package peltatec.colorfall2v;

/**
 * Keeps the colour count playable: colours times the group size must fit in the board's cells.
 * It is built before the board, so it reads the board through the game each time.
 */
class MoveValidator {
    final GameView2 game;

    MoveValidator(GameView2 game) {
        this.game = game;
    }

    private static int cellCount(int level) {
        return GameView2.levelSizes[level][0] * GameView2.levelSizes[level][1];
    }

    boolean isValid(int level, int combo) {
        return combo * game.board.spec.lines <= cellCount(level);
    }

    /**
     * Lowers the colour count to the largest that fits, e.g. 24 cells with groups of 8 allow 3.
     */
    void update(int level, int lines) {
        int cells = cellCount(level);
        if (game.board.spec.combo * lines > cells)
            game.board.spec.combo = game.menu.setColours(cells / lines);
    }
}
