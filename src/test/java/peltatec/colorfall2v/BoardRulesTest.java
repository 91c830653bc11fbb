/*
 * Plain JUnit tests, with no Android runner, of GameBoard built from text layouts by board(), of
 * the HighScores table and of WeightedPicker. Each board test loads a fresh layout, calls one
 * board operation and checks cells, levels or counts by column and row, with row 0 at the top.
 */
package peltatec.colorfall2v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board rules, the high-score ranking and the colour picker. */
public class BoardRulesTest {
    /** A board laid out as Board.loadLayout reads it: rows bottom-aligned, a space is empty. */
    static GameBoard board(int width, int height, String... rows) {
        Board spec = new Board(width, height);
        spec.loadLayout(rows);
        // The board is made 10 by 15 and then loads the smaller spec; the helper fails at once if
        // load refuses it.
        GameBoard board = new GameBoard(10, 15);
        assertTrue(board.load(spec));
        return board;
    }

    @Test
    public void floodClearsAGroupOfAtLeastTheMinimumAcrossTheWrappedEdge() {
        GameBoard board = board(4, 3, "11  ", "1 2 ", "1 22");
        // The 1s at (0,0), (1,0), (0,1) and (0,2) form a group of four, so a minimum of 5 clears
        // nothing and a minimum of 4 clears all four, leaving the 2s.
        assertEquals(0, board.clearGroup(0, 2, 5, false));
        assertTrue(board.isFilled(0, 0));
        assertEquals(4, board.clearGroup(0, 2, 4, false));
        assertFalse(board.isFilled(0, 0) || board.isFilled(1, 0) || board.isFilled(0, 2));
        assertTrue(board.isFilled(2, 1));
        assertEquals(0, board.clearGroup(1, 1, 1, false));

        board = board(4, 1, "2 12");
        // In "2 12" the 2s in columns 0 and 3 meet only across the edge; they clear as a pair, but
        // not once spec.autoPlay is false.
        assertEquals(2, board.clearGroup(0, 0, 2, false));
        board = board(4, 1, "2 12");
        board.spec.autoPlay = false;
        assertEquals(0, board.clearGroup(0, 0, 2, false));
    }

    @Test
    public void aClearWithSettlingDropsThePiecesAboveIntoTheGap() {
        GameBoard board = board(2, 3, "2 ", "1 ", "11");
        // Clearing the three 1s with settling drops the 2 from row 0 to row 2, and the view that
        // stood at (0,0) is now moving toward row 2; without settling the 2 stays put.
        assertEquals(3, board.clearGroup(0, 2, 2, true));
        assertTrue(board.isFilled(0, 2));
        assertEquals(2, board.getLevel(0, 2));
        assertFalse(board.isFilled(0, 0));
        assertEquals(2, board.views[0][0].row);
        assertTrue(board.views[0][0].moving);

        board = board(2, 3, "2 ", "1 ", "11");
        assertEquals(3, board.clearGroup(0, 2, 2, false));
        assertTrue(board.isFilled(0, 0));
    }

    @Test
    public void rowsRiseWithANewBottomRowUnlessTheTopRowIsTaken() {
        GameBoard board = board(3, 3, "   ", " 1 ", "2  ");
        // The whole board rises one row: the 1 reaches row 0, the 2 row 1, and a new full bottom
        // row brings the count to 2 + 3 = 5. With row 0 taken, the next shift is refused and
        // leaves the board as it was.
        assertTrue(board.shiftRows());
        assertTrue(board.isFilled(1, 0));
        assertEquals(2, board.getLevel(0, 1));
        for (int x = 0; x < 3; x++) assertTrue(board.isFilled(x, 2));
        assertEquals(5, board.countTiles());
        assertFalse(board.shiftRows());
        assertEquals(5, board.countTiles());
        assertEquals(1, board.getLevel(1, 0));
    }

    @Test
    public void pickColumnTakesTheLowestColumnFromTheMiddleOutward() {
        GameBoard board = board(5, 4, "     ");
        // Each pick is the emptiest column nearest the middle, giving 2, 1, 3, 0, 4 as each gets a
        // bottom piece; once column 4 holds two, column 2 wins for both arguments 0 and 4.
        int[] order = {2, 1, 3, 0, 4};
        for (int column : order) {
            assertEquals(column, board.pickColumn(0));
            board.setCell(column, 3, true, 0);
        }
        board.setCell(4, 2, true, 0);
        assertEquals(2, board.pickColumn(0));
        assertEquals(2, board.pickColumn(4));
    }

    @Test
    public void findLandingOffersAFreeSpotBesideTheFirstPieceOfTheColour() {
        GameBoard board = board(4, 3, "    ", "    ", " 3 1");
        IntPoint spot = new IntPoint();
        // With middle argument 0 the spot is above the 3 at (1,2), and with 2 it is left of it at
        // (0,2); for colour 1 it is column 2, beside the 1, and the absent colour 5 gives none.
        assertTrue(board.findLanding(0, 0, 3, spot));
        assertEquals(1, spot.column);
        assertEquals(1, spot.row);
        assertTrue(board.findLanding(0, 2, 3, spot));
        assertEquals(0, spot.column);
        assertEquals(2, spot.row);
        assertTrue(board.findLanding(0, 2, 1, spot));
        assertEquals(2, spot.column);
        assertFalse(board.findLanding(0, 0, 5, spot));
    }

    @Test
    public void thePathSearchSpreadsSidewaysAndDownAndMarkGroupTracesItBack() {
        GameBoard board = board(4, 3, "    ", " 1  ", "    ");
        board.setAge(1, 0, 1);
        int wave = 1;
        // Seeded at (1,0) with age 1, waves 2, 3, 4 and on spread until one changes nothing. A
        // route around the 1 at (1,1), such as (0,0), (0,1), (0,2), gives (1,2) age 5, while the
        // filled cell keeps 0.
        while (board.spreadPath(++wave)) { }
        assertEquals(5, board.getAge(1, 2));
        assertEquals(0, board.getAge(1, 1));
        // The trace back from (1,2) marks five cells down column 0 to the seed, not through (2,2).
        board.markGroup(1, 2);
        int marked = 0;
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++) marked += board.getGroup(x, y);
        assertEquals(5, marked);
        assertEquals(1, board.getGroup(1, 0));
        assertEquals(0, board.getGroup(2, 2));

        board = board(3, 3, "   ");
        board.setAge(1, 1, 1);
        wave = 1;
        while (board.spreadPath(++wave)) { }
        // Nothing spreads upward: from (1,1), row 0 stays unaged while the bottom corner is
        // reached.
        assertEquals(0, board.getAge(1, 0));
        assertTrue(board.getAge(2, 2) > 0);
    }

    static ScoreEntry entry(int difficulty, int points, int lines, int level, int time) {
        ScoreEntry entry = new ScoreEntry();
        entry.difficulty = difficulty;
        entry.points = points;
        entry.lines = lines;
        entry.level = level;
        entry.time = time;
        return entry;
    }

    @Test
    public void highScoresRankByModeThenPointsGroupColoursAndTime() {
        HighScores scores = new HighScores();
        assertEquals(1, scores.findPlace(entry(0, 5, 2, 2, 10)));
        scores.insert(entry(0, 5, 2, 2, 10));
        scores.insert(entry(1, 1, 2, 2, 10));
        scores.insert(entry(0, 9, 2, 2, 10));
        scores.insert(entry(0, 5, 3, 2, 10));
        scores.insert(entry(0, 5, 2, 3, 10));
        scores.insert(entry(0, 5, 2, 2, 5));
        // The order is mode 1 before 0, then more points, more lines, higher level and less time.
        // Slot 0 is kept apart, so size counts it and the six entries sit at 1 to 6.
        int[][] expected = {{1, 1, 2, 2, 10}, {0, 9, 2, 2, 10}, {0, 5, 3, 2, 10}, {0, 5, 2, 3, 10}, {0, 5, 2, 2, 5}, {0, 5, 2, 2, 10}};
        assertEquals(7, scores.size);
        for (int i = 0; i < expected.length; i++) {
            ScoreEntry e = scores.entries[i + 1];
            assertEquals(expected[i][0], e.difficulty);
            assertEquals(expected[i][1], e.points);
            assertEquals(expected[i][2], e.lines);
            assertEquals(expected[i][3], e.level);
            assertEquals(expected[i][4], e.time);
        }
        // setCurrent only ranks an entry and keeps it in slot 0: 6 points falls behind the mode-1
        // entry and the 9, at place 3, and size stays 7.
        scores.setCurrent(entry(0, 6, 2, 2, 1));
        assertEquals(3, scores.lastPlace);
        assertEquals(6, scores.entries[0].points);
        assertEquals(7, scores.size);
    }

    @Test
    public void aFullHighScoreTableDropsItsLowestEntry() {
        HighScores scores = new HighScores();
        for (int points = 1; points <= 105; points++) scores.insert(entry(0, points, 2, 2, 0));
        // The table holds 100 ranked entries plus slot 0, so after 105 inserts the five lowest, 1
        // to 5, are gone and 6 is last; a new 1 ranks below it and is dropped.
        assertEquals(101, scores.size);
        assertEquals(105, scores.entries[1].points);
        assertEquals(6, scores.entries[100].points);
        scores.insert(entry(0, 1, 2, 2, 0));
        assertEquals(6, scores.entries[100].points);
    }

    @Test
    public void thePickerStaysInItsRangeAndShunsRepeats() {
        WeightedPicker picker = new WeightedPicker(11);
        picker.setRange(2, 5, 0.5f);
        int[] seen = new int[6];
        int repeats = 0, last = -1;
        for (int i = 0; i < 10000; i++) {
            int value = picker.next();
            assertTrue(value >= 2 && value <= 5);
            seen[value]++;
            if (value == last) repeats++;
            last = value;
        }
        for (int value = 2; value <= 5; value++) assertTrue(seen[value] > 0);
        assertTrue(repeats < 2250); // an even pick repeats 2500 times in 10000
        picker.setRange(3, 3, 0.5f);
        assertEquals(3, picker.next());
    }
}
