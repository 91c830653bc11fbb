/*
 * End-to-end Robolectric tests with native graphics. Each test starts a 480 by 800 GameWindow,
 * waits until the render thread's GameView2 has started, and then works only through taps, drags,
 * Back, focus and restarts. It checks game state, menu labels, recorded sounds and pixels of the
 * posted frames. Helpers turn menu pages with the menu button, dismiss the start intro, start a
 * game, find cell centres and compare a cell's mean colour with a piece colour. The window's
 * surface is torn down after each test.
 */
package peltatec.colorfall2v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One test a job, each through GameActivity, GameView, RenderThread and GameView2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameWindow.SurfaceShadow.class, GameWindow.SoundShadow.class})
public class JobsTest {
    GameWindow window;
    GameView2 game;

    @Before
    public void start() {
        // The sound list is static and outlives each test, so it is emptied before the new window
        // starts.
        GameWindow.sounds.clear();
        window = new GameWindow(480, 800);
        // The game is created on the render thread, so the test waits until it exists and reports
        // gameStarted.
        window.waitFor("startup", () -> window.game() != null && window.game().gameStarted);
        game = window.game();
    }

    @After
    public void stop() {
        window.stop();
    }

    ValueSelector slot(int index) {
        return game.menu.slotView(index);
    }

    void page(int page) {
        // The menu has three pages that wrap, so three presses reach any page; the assert catches
        // a page never reached.
        for (int i = 0; i < 3 && game.menu.getCurrentSlot() != page; i++) window.press(game.menu.menuButton, Alignment.CENTER);
        assertEquals(page, game.menu.getCurrentSlot());
    }

    void dismissIntro() {
        // A tap five pixels inside the board's bottom-left corner; on a dirty board the first
        // touch only dismisses the intro.
        window.press(game.boardLeft + 5, game.boardBottom - 5);
        window.waitFor("intro dismissed", () -> !game.board.spec.dirty);
    }

    void newGame() {
        if (game.board.spec.dirty) dismissIntro();
        page(0);
        // Slot 0 is set back to its first choice before the press starts the game.
        slot(0).setIndex(0);
        window.press(slot(0), Alignment.CENTER);
        window.waitFor("game", () -> game.screen == GameState.GAME);
        window.waitFrames(1); // the update that started the game has ended
    }

    int cellCentreX(int column) {
        return game.cellX(column, true) + game.cellWidth / 2;
    }

    int cellCentreY(int row) {
        return game.cellY(row, true) + game.cellHeight / 2;
    }

    /** The mean colour of a cell's inner part, so that a block's texture averages out. */
    static int mean(Bitmap frame, int left, int top, int size) {
        long r = 0, g = 0, b = 0, n = 0;
        // Only the middle half of the square is read: with size 40 that is offsets 10 to 29 on
        // each axis, 400 pixels in all, and size serves as both width and height.
        for (int y = top + size / 4; y < top + 3 * size / 4; y++)
            for (int x = left + size / 4; x < left + 3 * size / 4; x++) {
                int c = frame.getPixel(x, y);
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    static boolean near(int colour, ColorPaint paint) {
        // Each channel must be within 29 of the paint's.
        return Math.abs(Color.red(colour) - paint.getRed()) < 30 && Math.abs(Color.green(colour) - paint.getGreen()) < 30
                && Math.abs(Color.blue(colour) - paint.getBlue()) < 30;
    }

    @Test
    public void startShowsBoardIntroAndMenuUntilTheFirstTouch() {
        // Startup plays the newgame sound at volume 50 and opens the menu on page 0 with the intro
        // still showing.
        assertTrue(GameWindow.sounds.contains("newgame 50"));
        assertEquals(GameState.MENU, game.screen);
        assertEquals(0, game.menu.getCurrentSlot());
        assertTrue(game.board.spec.dirty);
        window.waitFrames(2);
        Bitmap frame = window.frame();
        int bottom = game.board.spec.height - 2; // the preset's last row is blank
        for (int x = 0; x < game.board.spec.width; x++)
            assertTrue(near(mean(frame, game.cellX(x, true), game.cellY(bottom, true), game.cellWidth),
                    GameView2.pieceColors[game.board.getLevel(x, bottom)]));
        // The first touch, even on the game button, only dismisses the intro.
        window.press(slot(0), Alignment.CENTER);
        assertFalse(game.board.spec.dirty);
        assertEquals(GameState.MENU, game.screen);
    }

    @Test
    public void newGameBurstsTheOldPiecesAndRaisesFreshColumns() {
        dismissIntro();
        // The levels are copied before the new game, because the bursting views keep the old
        // colours while the board is refilled.
        int[][] levels = new int[game.board.spec.height][game.board.spec.width];
        for (int y = 0; y < levels.length; y++)
            for (int x = 0; x < levels[y].length; x++) levels[y][x] = game.board.getLevel(x, y);
        window.press(slot(0), Alignment.CENTER);
        assertTrue(GameWindow.sounds.contains("newgame 50"));
        // PREGAME2 is reached after the burst, with the deletechips sound, and every finished view
        // still shows the level that stood at its cell.
        window.waitFor("burst", () -> game.screen == GameState.PREGAME2);
        assertTrue(GameWindow.sounds.contains("deletechips 50"));
        for (int y = 0; y < levels.length; y++)
            for (int x = 0; x < levels[y].length; x++)
                if (game.board.views[y][x].finished) assertEquals(levels[y][x], game.board.views[y][x].index);
        window.waitFor("game", () -> game.screen == GameState.GAME);
        window.waitFrames(1);
        assertEquals(0, game.board.spec.level);
        assertTrue(game.board.countTiles() > 0);
        // lockCanvas and unlockCanvasAndPost take this lock, so the render thread stops at its
        // next frame while the columns are read.
        synchronized (window.holder) {
            for (int x = 0; x < game.board.spec.width; x++) {
                // Each column is read from its first filled cell down to the bottom, and that
                // stretch must hold no gaps.
                int y = 0;
                while (y < game.board.spec.height && !game.board.isFilled(x, y)) y++;
                for (; y < game.board.spec.height; y++) assertTrue(game.board.isFilled(x, y));
            }
        }
    }

    /** Taps the lowest empty cell of a column, where the block can reach and dock. */
    void dropBlock(int column) {
        // The search stops at row 0 even when that row is filled, so a full column is tapped at
        // its top.
        int row = game.board.spec.height - 1;
        while (row > 0 && game.board.isFilled(column, row)) row--;
        window.press(cellCentreX(column), cellCentreY(row));
    }

    @Test
    public void playClearsGroupsScoresAndEndsInGameOver() {
        page(1);
        // From the start level 2, two left presses on the size slot reach level 0; one right press
        // on the colours slot follows.
        window.press(slot(5), Alignment.LEFT);
        window.press(slot(5), Alignment.LEFT);
        assertEquals(0, GameView2.gameState.level);
        page(0);
        window.press(slot(1), Alignment.RIGHT);
        newGame();
        // The condition itself plays: each check made while in GAME taps the lowest free cell of
        // column 0, until the board freezes.
        window.waitFor("game over", () -> {
            if (game.screen == GameState.GAME) dropBlock(0);
            return game.board.spec.frozen;
        });
        assertTrue(GameWindow.sounds.contains("deletechips 50"));
        assertTrue(GameWindow.sounds.contains("figurestop 50"));
        assertTrue(GameWindow.sounds.contains("menu 50"));
        assertEquals(GameState.MENU, game.screen);
        assertEquals("Game over", slot(0).layoutText());
        HighScores scores = GameView2.gameState.levelStats[0];
        // One new entry sits beside slot 0, and its points equal the board's spec.level.
        assertEquals(2, scores.size);
        assertEquals(game.board.spec.level, scores.entries[1].points);
    }

    @Test
    public void menuPausesAndResumeOrBackOrFocusGoOn() {
        newGame();
        window.press(game.menu.menuButton, Alignment.CENTER);
        assertEquals(GameState.MENU, game.screen);
        // Both values are read at the pause, and the timer is then watched until 1.5 seconds more
        // have passed on it.
        float played = game.board.spec.speedFactor, paused = game.timer.totalSeconds;
        window.waitFor("a pause", () -> game.timer.totalSeconds > paused + 1.5f);
        synchronized (window.holder) { // the Resume tap's DOWN and UP reach one update
            window.tap((slot(0).left + slot(0).right) / 2, (slot(0).top + slot(0).bottom) / 2);
        }
        window.waitFrames(3);
        assertEquals(GameState.GAME, game.screen);
        window.waitFrames(3);
        // After resuming, speedFactor has grown by less than 1.0 over the value read at the pause.
        assertTrue(game.board.spec.speedFactor < played + 1.0f);
        window.back();
        assertEquals(GameState.MENU, game.screen);
        // A tap on the board from the paused menu returns to play, while losing focus pauses
        // again.
        window.press(game.boardLeft + 5, game.boardBottom - 5);
        assertEquals(GameState.GAME, game.screen);
        window.unfocus();
        assertEquals(GameState.MENU, game.screen);
        assertFalse(window.activity.isFinishing());
        window.back();
        // Back from the menu finishes the activity.
        assertTrue(window.activity.isFinishing());
    }

    @Test
    public void menuButtonTurnsThePagesAndWraps() {
        dismissIntro();
        window.press(game.menu.menuButton, Alignment.CENTER);
        assertEquals(1, game.menu.getCurrentSlot());
        assertEquals("Menu 2", game.menu.menuButton.layoutText());
        window.press(game.menu.menuButton, Alignment.CENTER);
        assertEquals("Menu 3", game.menu.menuButton.layoutText());
        window.press(game.menu.menuButton, Alignment.CENTER);
        // The third press wraps from page 3 back to page 0, and the menu stays open.
        assertEquals(0, game.menu.getCurrentSlot());
        assertEquals(GameState.MENU, game.screen);
    }

    @Test
    public void coloursAndGroupStayInTheirLimitsAndTheValidatorsBound() {
        dismissIntro();
        window.press(slot(1), Alignment.LEFT);
        // One left press gives the lowest colour count, 2; three right presses then reach 5, and
        // the new board uses only levels 0 to 4.
        assertEquals("Colours 2", slot(1).layoutText());
        for (int i = 0; i < 3; i++) window.press(slot(1), Alignment.RIGHT);
        assertEquals(5, game.board.spec.combo);
        newGame();
        for (int y = 0; y < game.board.spec.height; y++)
            for (int x = 0; x < game.board.spec.width; x++)
                if (game.board.isFilled(x, y)) assertTrue(game.board.getLevel(x, y) < 5);
        window.press(game.menu.menuButton, Alignment.CENTER);
        for (int i = 0; i < 3; i++) window.press(slot(1), Alignment.LEFT);
        // Lowering the colours in the paused menu and pressing slot 0 goes back to play on a board
        // of levels 0 and 1 only.
        window.press(slot(0), Alignment.CENTER);
        assertEquals(GameState.GAME, game.screen);
        for (int y = 0; y < game.board.spec.height; y++)
            for (int x = 0; x < game.board.spec.width; x++)
                if (game.board.isFilled(x, y)) assertTrue(game.board.getLevel(x, y) < 2);

        window.press(game.menu.menuButton, Alignment.CENTER);
        page(1);
        window.press(slot(5), Alignment.LEFT);
        window.press(slot(5), Alignment.LEFT);
        page(0);
        for (int i = 0; i < 7; i++) window.press(slot(2), Alignment.RIGHT);
        assertEquals("Group 8", slot(2).layoutText());
        for (int i = 0; i < 3; i++) window.press(slot(1), Alignment.RIGHT);
        // On level 0 with groups of 8, the validator caps colours at 3, and the label shows the
        // capped value.
        assertEquals(3, game.board.spec.combo);
        assertEquals("Colours 3", slot(1).layoutText());
    }

    @Test
    public void modeArrowsSwitchEasyAndHard() {
        dismissIntro();
        window.press(slot(3), Alignment.RIGHT);
        // Hard mode sets spec.remaining to 1, and a second right press does not wrap past it.
        assertEquals(1, game.board.spec.remaining);
        assertEquals("Hard", slot(3).layoutText());
        window.press(slot(3), Alignment.RIGHT);
        assertEquals(1, game.board.spec.remaining);
        window.press(slot(3), Alignment.LEFT);
        assertEquals("Easy", slot(3).layoutText());
    }

    @Test
    public void languageArrowsSwitchEveryTextAndTheCentreTogglesBold() {
        dismissIntro();
        window.press(slot(4), Alignment.RIGHT);
        // The language index is kept in gameState.seed. A second right press wraps back to
        // English, whose star marks bold; the centre clears it and sets theme to 0.
        assertEquals(1, GameView2.gameState.seed);
        assertEquals("Neues Spiel", slot(0).layoutText());
        assertEquals("Menü 1", game.menu.menuButton.layoutText());
        window.press(slot(4), Alignment.RIGHT);
        assertEquals("New game", slot(0).layoutText());
        assertEquals("*English", slot(4).layoutText());
        window.press(slot(4), Alignment.CENTER);
        assertEquals(0, GameView2.gameState.theme);
        assertEquals("English", slot(4).layoutText());
    }

    @Test
    public void sizeArrowsSwitchBoardsWithTheirOwnScoresAndTheCentreTheGrid() {
        dismissIntro();
        page(1);
        Board kept = game.board.spec;
        window.press(slot(5), Alignment.RIGHT);
        // One step right gives level 3, 7x10, and shows that level's own high-score table.
        assertEquals(3, GameView2.gameState.level);
        assertEquals("*Size 7x10", slot(5).layoutText());
        assertSame(GameView2.gameState.levelStats[3], game.statsView.scores);
        for (int i = 0; i < 4; i++) window.press(slot(5), Alignment.RIGHT);
        assertEquals("*Size 10x15", slot(5).layoutText());
        for (int i = 0; i < 4; i++) window.press(slot(5), Alignment.LEFT);
        // Going four sizes up and back again keeps the same Board object for this level.
        assertSame(kept, game.board.spec);
        window.press(slot(5), Alignment.CENTER);
        // The centre toggles the grid, kept in gameState.stage, and the star leaves the label.
        assertEquals(0, GameView2.gameState.stage);
        assertEquals("Size 6x9", slot(5).layoutText());
    }

    @Test
    public void soundFollowsTheVolumeAndTheMute() {
        dismissIntro();
        page(1);
        GameWindow.sounds.clear();
        // Volume steps by 10 and the menu sound plays at the new volume. The centre mutes without
        // losing the stored 60, so no sound follows the menu button, and a second centre press
        // restores it.
        window.press(slot(6), Alignment.RIGHT);
        assertEquals("Sound 60", slot(6).layoutText());
        assertEquals("menu 60", GameWindow.sounds.get(0));
        window.press(slot(6), Alignment.CENTER);
        assertEquals("Sound 0", slot(6).layoutText());
        window.press(game.menu.menuButton, Alignment.CENTER);
        assertEquals(1, GameWindow.sounds.size());
        page(1);
        window.press(slot(6), Alignment.CENTER);
        assertEquals("menu 60", GameWindow.sounds.get(GameWindow.sounds.size() - 1));
        for (int i = 0; i < 6; i++) window.press(slot(6), Alignment.LEFT);
        assertEquals("Sound 0", slot(6).layoutText());
        GameWindow.sounds.clear();
        // Six left presses take 60 down to 0, and a press at 0 plays nothing.
        window.press(slot(6), Alignment.LEFT);
        assertTrue(GameWindow.sounds.isEmpty());
    }

    @Test
    public void blockStyleArrowsCycleTheNineLooks() {
        dismissIntro();
        page(2);
        // Nine looks labelled as 3 rows of 3: 3-1 is followed by 3-2 and 3-3, which wraps to 1-1,
        // difficulty 0, and left from there returns to index 8.
        assertEquals("Blocks 3-1", slot(10).layoutText());
        window.press(slot(10), Alignment.RIGHT);
        assertEquals("Blocks 3-2", slot(10).layoutText());
        window.press(slot(10), Alignment.RIGHT);
        window.press(slot(10), Alignment.RIGHT);
        assertEquals("Blocks 1-1", slot(10).layoutText());
        assertEquals(0, GameView2.gameState.difficulty);
        window.press(slot(10), Alignment.LEFT);
        assertEquals(8, GameView2.gameState.difficulty);
        // The piece size follows blockStyles.scaleToSize for the cell width under the new style.
        assertEquals(GameView2.blockStyles.scaleToSize(game.cellWidth), game.pieceSize);
    }

    @Test
    public void backgroundArrowsCycleThemesAndTheCentreFreezesTheEffect() {
        dismissIntro();
        page(2);
        window.waitFrames(2);
        Bitmap before = window.frame();
        window.waitFrames(20);
        // Unfrozen, 20 more frames change the picture; after the centre press, 20 frames leave it
        // identical.
        assertFalse(before.sameAs(window.frame()));
        window.press(slot(11), Alignment.CENTER);
        window.waitFrames(2);
        before = window.frame();
        window.waitFrames(20);
        assertTrue(before.sameAs(window.frame()));
        for (int i = 0; i < 5; i++) window.press(slot(11), Alignment.RIGHT);
        // Five right presses from the start wrap to theme 0, label 0-0, and a left press from
        // there goes to 4-2.
        assertEquals(0, GameView2.gameState.tileSize);
        assertEquals("Background 0-0", slot(11).layoutText());
        window.press(slot(11), Alignment.LEFT);
        assertEquals("Background 4-2", slot(11).layoutText());
    }

    // Down, a halfway move, the full move and up, then three frames for the game to take them in.
    void drag(Tile thumb, int dx) {
        int x = (thumb.left + thumb.right) / 2, y = (thumb.top + thumb.bottom) / 2;
        window.touch(MotionEvent.ACTION_DOWN, x, y);
        window.touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        window.touch(MotionEvent.ACTION_MOVE, x + dx, y);
        window.touch(MotionEvent.ACTION_UP, x + dx, y);
        window.waitFrames(3);
    }

    @Test
    public void speedSliderSetsTheFallSpeed() {
        dismissIntro();
        window.waitFrames(2);
        drag(game.menu.speedSlider, 60);
        // 60 pixels to the right lifts dropSpeed above 0.3, and it equals the slider's value.
        assertTrue(game.board.spec.dropSpeed > 0.3f);
        assertEquals(game.menu.speedSlider.getValue(), game.board.spec.dropSpeed, 0.0001f);
    }

    @Test
    public void wrapSliderSetsHowFarTheEdgeColumnsShow() {
        dismissIntro();
        window.waitFrames(2);
        int before = game.wrapWidth;
        drag(game.menu.wrapSlider, 80);
        // The strip left of the board widens, and spawnRate holds the slider's value.
        assertTrue(game.wrapWidth > before);
        assertEquals(game.menu.wrapSlider.getValue(), game.board.spec.spawnRate, 0.0001f);
        window.waitFrames(2);
        Bitmap frame = window.frame();
        int last = game.board.spec.width - 1, bottom = game.board.spec.height - 2, y = cellCentreY(bottom);
        ColorPaint wrapped = GameView2.pieceColors[game.board.getLevel(last, bottom)];
        // The strip just left of the board shows the colour of the last column's piece in the
        // second-to-last row, and three pixels beyond the strip that colour is gone.
        int strip = game.boardLeft - game.wrapWidth;
        assertTrue(near(mean(frame, strip, y - game.wrapWidth / 2, game.wrapWidth), wrapped));
        assertFalse(near(frame.getPixel(strip - 3, y), wrapped));
    }

    @Test
    public void highScoresShowThisSizesTableScrollAndGoBack() {
        dismissIntro();
        HighScores scores = game.statsView.scores;
        // Twenty entries, with points 1 to 20, go into the table that the records screen shows.
        for (int i = 1; i <= 20; i++) {
            ScoreEntry entry = new ScoreEntry();
            entry.points = i;
            scores.insert(entry);
        }
        page(1);
        window.press(slot(7), Alignment.CENTER);
        assertEquals(GameState.RECORDS, game.screen);
        // With twenty entries in the table, lastPlace is 21 once the screen opens.
        assertEquals(21, scores.lastPlace);
        window.waitFrames(2);
        Bitmap frame = window.frame();
        SliderBar back = game.statsView.backButton;
        // The reference colour is the background at the top of the Back bar, on the right edge.
        int background = frame.getPixel(frame.getWidth() - 1, back.top);
        for (int y = back.top; y < back.bottom; y++) // the column headers stand below the Back bar
            for (int x = frame.getWidth() / 2; x < frame.getWidth(); x++) assertEquals(background, frame.getPixel(x, y));
        // From 600 to 450 and then to 300, with frames between, the scroll totals 300 pixels: 300
        // * 6 / 800 = 2.25.
        window.touch(MotionEvent.ACTION_DOWN, 240, 600);
        window.touch(MotionEvent.ACTION_MOVE, 240, 450);
        window.waitFrames(2);
        window.touch(MotionEvent.ACTION_MOVE, 240, 300);
        window.touch(MotionEvent.ACTION_UP, 240, 300);
        window.waitFrames(3);
        assertEquals(300 * 6.0f / 800, scores.ratio, 0.0001f); // each move scrolls by its own distance
        window.press(game.statsView.backButton, Alignment.CENTER);
        assertEquals(GameState.MENU, game.screen);
        // Back returns to the menu on page 1, the page the records were opened from.
        assertEquals(1, game.menu.getCurrentSlot());
    }

    @Test
    public void linksOpenTheSiteAndTheStore() {
        dismissIntro();
        page(1);
        window.press(slot(8), Alignment.CENTER);
        Intent site = shadowOf(window.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Slot 8 starts a VIEW intent for an http address, and slot 9 starts one with the market
        // scheme.
        assertEquals("http", site.getData().getScheme());
        window.press(slot(9), Alignment.CENTER);
        assertEquals("market", shadowOf(window.activity).getNextStartedActivity().getData().getScheme());
    }

    Bitmap statusBar() {
        window.waitFrames(2);
        Bitmap frame = window.frame();
        // The status bar is cut two pixels inside the panel sides and three pixels below the
        // board, marginY - 6 pixels high.
        return Bitmap.createBitmap(frame, game.panelLeft + 2, game.boardBottom + 3, game.panelWidth - 4, game.marginY - 6);
    }

    @Test
    public void gameButtonArrowsThatChangeNothingToggleTheFps() {
        dismissIntro();
        Bitmap plain = statusBar();
        // A right press that leaves New game in place toggles the frame-rate display on, and a
        // second one turns it off; a left press that changes the choice to Resume leaves the bar
        // as it was.
        window.press(slot(0), Alignment.RIGHT);
        assertEquals("New game", slot(0).layoutText());
        assertFalse(plain.sameAs(statusBar()));
        window.press(slot(0), Alignment.RIGHT);
        assertTrue(plain.sameAs(statusBar()));
        window.press(slot(0), Alignment.LEFT);
        assertEquals("Resume", slot(0).layoutText());
        assertTrue(plain.sameAs(statusBar()));
    }

    @Test
    public void pauseSavesAndTheNextStartRestores() {
        dismissIntro();
        window.press(slot(3), Alignment.RIGHT);
        page(1);
        window.press(slot(5), Alignment.RIGHT);
        // Hard is set while level 2 is current, and the size then moves to level 3 before pause
        // saves and the activity restarts.
        window.restart();
        assertTrue(new File(window.activity.getFilesDir(), "appstate.bin").exists());
        window.waitFor("startup", () -> window.game() != null && window.game().gameStarted);
        game = window.game();
        assertEquals(3, GameView2.gameState.level);
        assertEquals(7, game.board.spec.width);
        // The mode stays with level 2's settings, not with the current level 3.
        assertEquals(1, GameView2.gameState.levels[2].remaining);
    }

    @Test
    public void anAdShowsWhenTheMenuOpensOnPageOneAndTheNextLoads() {
        // The listener is wrapped to count closings and still runs the original's handling;
        // opening the menu during a game shows the ad, and afterwards another is loaded.
        assertTrue(window.activity.interstitial.isLoaded());
        int[] closed = {0};
        window.activity.interstitial.setAdListener(new GameAdListener(window.activity) {
            @Override
            public void onAdClosed() {
                closed[0]++;
                super.onAdClosed();
            }
        });
        newGame();
        window.press(game.menu.menuButton, Alignment.CENTER);
        window.waitFor("ad closed", () -> closed[0] == 1);
        assertTrue(window.activity.interstitial.isLoaded());
    }

    @Test
    public void aNewSurfaceSizeLaysEverythingOut() {
        window.size(600, 1000);
        window.waitFrames(3);
        assertEquals(600, GameView2.screenWidth);
        // The menu button is centred on the new width, at 300 within one pixel, and the board's
        // bottom is inclusive: top + height - 1.
        assertEquals(300, (game.menu.menuButton.left + game.menu.menuButton.right + 1) / 2, 1);
        assertEquals(game.boardBottom, game.boardTop + game.boardHeight - 1);
        assertEquals(600, window.frame().getWidth());
        // The board fits inside the width and above the HUD strip at the bottom.
        assertTrue(game.boardRight < 600 && game.boardBottom < 1000 - GameView2.hudHeight);
    }
}
