/*
 * Robolectric tests that drive a GameView2 by hand on the test's thread. build() starts a
 * GameActivity, which sets GameView2.context, then loads the string table, fixes the screen at 480
 * by 800 and runs two updates before each test. StringTable is static, so english() puts group 0
 * back after every test.
 */
package peltatec.colorfall2v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the jobs, on a game driven step by step on the test's own thread. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    GameView2 game;

    @Before
    public void build() {
        Robolectric.setupActivity(GameActivity.class);
        StringTable.load(GameView2.context, R.raw.all_langs);
        GameView2.screenWidth = 480;
        GameView2.screenHeight = 800;
        game = new GameView2();
        game.update();
        game.update();
    }

    @After
    public void english() {
        StringTable.setGroup(0);
    }

    @Test
    public void theStringTableReadsPagesAndWrapsItsLanguages() {
        assertEquals("New game", StringTable.get(19));
        assertEquals("", StringTable.get(0));
        assertEquals("Group ", StringTable.get(500));
        // A step of 0 changes nothing and returns false; with two languages, two steps forward
        // wrap back to 0 and one step back from 0 lands on 1.
        assertFalse(StringTable.advanceGroup(0));
        assertTrue(StringTable.advanceGroup(1));
        assertEquals("Neues Spiel", StringTable.get(19));
        assertTrue(StringTable.advanceGroup(1));
        assertEquals(0, StringTable.getGroupIndex());
        assertTrue(StringTable.advanceGroup(-1));
        assertEquals(1, StringTable.getGroupIndex());
    }

    @Test
    public void appStateComesBackAsSavedAndASaveWithFewerLevelsIsRefused() throws Exception {
        AppState saved = new AppState();
        saved.level = 4;
        saved.volume = 0.3f;
        saved.levels[4].combo = 7;
        saved.levelStats[4].insert(BoardRulesTest.entry(1, 9, 2, 2, 3));
        saved.save();
        AppState loaded = new AppState();
        assertTrue(loaded.load());
        assertEquals(4, loaded.level);
        assertEquals(0.3f, loaded.volume, 0f);
        assertEquals(7, loaded.levels[4].combo);
        assertEquals(9, loaded.levelStats[4].entries[1].points);

        Field levelCount = AppState.class.getDeclaredField("levelCount");
        levelCount.setAccessible(true);
        // levelCount is private, so reflection writes one fewer than GameView2.levelCount into the
        // save; loading it fails and level reads 2, not the saved 4.
        levelCount.setInt(saved, GameView2.levelCount - 1);
        saved.save();
        AppState refused = new AppState();
        assertFalse(refused.load());
        assertEquals(2, refused.level);
    }

    @Test
    public void theValidatorKeepsColoursTimesGroupWithinTheBoard() {
        MoveValidator validator = new MoveValidator(game);
        game.board.spec.lines = 8;
        // With groups of 8, level 0 takes 3 colours but not 4, and level 6 takes 11.
        assertTrue(validator.isValid(0, 3));
        assertFalse(validator.isValid(0, 4));
        assertTrue(validator.isValid(6, 11));
        game.board.spec.combo = 11;
        validator.update(0, 3);
        assertEquals(8, game.board.spec.combo);
        assertEquals("Colours 8", game.menu.slotView(1).layoutText());
        validator.update(0, 2);
        assertEquals(8, game.board.spec.combo);
    }

    @Test
    public void aNewBoardsFirstTouchOnlyUnlocksAndADisabledHandlerWaitsForUp() {
        PauseHandler touches = game.pauseHandler;
        Tile menu = game.menu.menuButton;
        int x = (menu.left + menu.right) / 2, y = (menu.top + menu.bottom) / 2;
        assertTrue(game.board.spec.dirty);
        touches.enqueueDown(x, y);
        touches.processQueue();
        // The board still shows its intro, so this first down leaves the page at 0, and the intro
        // flag is off once the matching up is queued.
        assertEquals(0, game.menu.getCurrentSlot());
        touches.enqueueUp(x, y);
        assertFalse(game.board.spec.dirty);
        touches.enqueueDown(x, y);
        touches.enqueueUp(x, y);
        touches.processQueue();
        assertEquals(1, game.menu.getCurrentSlot());

        touches.disable();
        touches.enqueueDown(x, y);
        touches.processQueue();
        // Once disabled, a down is ignored until an up has been processed; the down after that
        // turns the page.
        assertEquals(1, game.menu.getCurrentSlot());
        touches.enqueueUp(x, y);
        touches.processQueue();
        touches.enqueueDown(x, y);
        touches.processQueue();
        assertEquals(2, game.menu.getCurrentSlot());
    }

    @Test
    public void consecutiveMovesCollapseToTheLast() {
        game.board.spec.dirty = false;
        for (int i = 0; i < 20; i++) game.statsView.scores.insert(new ScoreEntry());
        game.screen = GameState.RECORDS;
        PauseHandler touches = game.pauseHandler;
        touches.enqueueDown(240, 600);
        touches.enqueueMove(240, 500);
        touches.enqueueMove(240, 500);
        touches.processQueue();
        // One drag of 100 pixels, 600 to 500, at 6 / 800 per pixel gives 0.75; the second move to
        // the same point adds nothing.
        assertEquals(100 * 6.0f / 800, game.statsView.scores.ratio, 0.0001f);
    }

    /** Puts the block of colour colour at the top of column 1 and steers it to a cell. */
    boolean steer(int colour, int column, int row, boolean hard) {
        // cleared is set to the block's colour before the block is put at column 1, row 0 and
        // steered to the middle of the chosen cell.
        game.board.spec.cleared = colour;
        game.fallingBlock.setCell(1, 0);
        return game.fallingBlock.tryPlace(game.cellX(column, true) + game.cellWidth / 2,
                game.cellY(row, true) + game.cellHeight / 2, GameView2.rightFlags[hard ? 1 : 0], true);
    }

    @Test
    public void aBlockDocksOnPiecesAndInHardModeAlsoBesideItsOwnColour() {
        Board spec = new Board(4, 6);
        spec.loadLayout(new String[] {"   2", "1  2"});
        game.board.load(spec);
        game.layout();
        assertTrue(steer(2, 1, 4, false));
        assertFalse(steer(2, 0, 4, false));
        assertFalse(steer(2, 2, 5, false));
        // Colour 2 docks at (2,4) beside the 2 at (3,4) in easy mode but is refused there in hard
        // mode, where colour 1 is accepted.
        assertTrue(steer(2, 2, 4, false));
        assertFalse(steer(2, 2, 4, true));
        assertTrue(steer(1, 2, 4, true));
        assertFalse(steer(1, 0, 4, true));
        assertTrue(steer(2, 1, 2, true));
        assertEquals(0, game.board.getAge(1, 0));
    }
}
