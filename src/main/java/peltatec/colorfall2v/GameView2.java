/*
 * Lays out, draws and steps a column-stacking block game on one Android canvas, and turns taps on
 * its settings menu into changes to the board and app state. Static fields hold the screen size,
 * the palettes and the per-level board sizes. Instance fields hold the pixel geometry that
 * layout() derives from the screen size and the current board size. update() runs startup, the
 * pregame burst and the in-game scroll and fall, and draw() paints the frame from that state.
 * showMenu, startPregame, startGame and resumeGame switch screens and record timer values so the
 * game clock leaves out time spent in the menu.
 */
package peltatec.colorfall2v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

class GameView2 {
    /**
     * Starts as null and is passed to MathUtil.openUrl by two menu slots in onTouch.
     */
    static Context context = null;
    final static SizeTable blockStyles = new SizeTable();

    /**
     * Read by layout() and setupEffects(); any layout() run before these are assigned uses the 100
     * by 100 defaults.
     */
    static int screenWidth = 100;
    static int screenHeight = 100;

    /**
     * Subtracted from screenHeight in layout() before the bars and board are fitted.
     */
    static int hudHeight = 50;
    /**
     * Set in layout() to 2 * boardWidth / 300, so a 300-pixel-wide board gives 2.0.
     */
    static float strokeScale;

    /**
     * Each entry is {columns, rows} for one level and is indexed by gameState.level, which onTouch
     * clamps to 0..lastLevelIndex.
     */
    final static int[][] levelSizes = {
            {4, 6}, {5, 7}, {6, 9},
            {7, 10}, {8, 12}, {9, 14},
            {10, 15},
    };
    final static int levelCount = levelSizes.length;
    /**
     * Indexed by board.spec.remaining, which onTouch clamps to 0 or 1; resumeGame settles columns
     * only when the entry is true, which is index 0. rightFlags holds the opposite values.
     */
    final static boolean[] leftFlags = {true, false};
    final static boolean[] rightFlags = {false, true};
    private final static int lastLevelIndex = levelCount - 1;
    /**
     * The last level is the largest (10 by 15), and the constructor allocates the GameBoard at
     * this size so that every level fits.
     */
    private final static int maxBoardCols = levelSizes[lastLevelIndex][0];
    private final static int maxBoardRows = levelSizes[lastLevelIndex][1];
    private final static ColorPaint menuBackground = new ColorPaint(176, 208, 224);
    private final static TextStyle alertPaint = new TextStyle(128, 0, 0);
    private final static TextStyle borderPaint = new TextStyle(96, 96, 96);
    private final static ColorPaint highlightColor = new ColorPaint(40, 176, 224);
    private final static ColorPaint selectColor = new ColorPaint(40, 160, 224);
    private final static ColorPaint accentColor = new ColorPaint(0, 160, 224);
    final static ColorPaint whiteColor = new ColorPaint(224, 224, 224);
    final static TextStyle scorePaint = new TextStyle(96, 96, 96);
    private final static TextStyle labelPaint = new TextStyle(96, 96, 96);
    private final static TextStyle buttonPaint = new TextStyle(96, 96, 96);
    private final static TextStyle dangerPaint = new TextStyle(128, 0, 0);
    /**
     * The constructor registers only the first 11 of these 14 colours with pieceRenderer;
     * fallingBlock.paint is picked from this array by board.spec.cleared.
     */
    final static ColorPaint[] pieceColors = {
            new ColorPaint(64, 224, 64),
            new ColorPaint(224, 224, 0),
            new ColorPaint(0, 96, 240),
            new ColorPaint(224, 32, 32),

            new ColorPaint(0, 224, 224),
            new ColorPaint(240, 128, 0),
            new ColorPaint(144, 80, 0),
            new ColorPaint(224, 0, 224),

            new ColorPaint(160, 160, 0),
            new ColorPaint(200, 200, 200),
            new ColorPaint(120, 120, 120),

            new ColorPaint(0, 160, 160),
            new ColorPaint(160, 0, 160),
            new ColorPaint(96, 0, 224),
    };
    /**
     * Passed unchanged to InfoPanel in layout(); there are twelve groups, the same count as slots
     * 0 to 11 that onTouch hit-tests.
     */
    private final static int[][] menuIdGroups = {
            {19, 16, 18},

            {14},
            {34},
            {22, 24},
            {1},
            {25},
            {26},
            {11},
            {31},

            {20},

            {27},
            {28},
    };
    /**
     * The largest id in menuIdGroups is 34, so 35 entries give every id its own index.
     */
    private final static int[] hitMap = new int[35];
    final static int[] sizeIndexes = {8};
    final static int[] buttonCounts = {5, 5, 2};
    final static float[] widthFractions = {0.9f, 0.9f, 0.9f};
    final static float[] topFractions = {0.05f, 0.05f, 0.05f};
    final static float[] heightFractions = {0.16f, 0.16f, 0.16f};
    final static float[] gapFractions = {0.03f, 0.03f, 0.03f};
    /**
     * Created in the constructor and shared through the static field.
     */
    static AppState gameState = null;

    /**
     * 0.12 * boardHeight; initFalling multiplies it by a row's distance from the middle row to set
     * a settling piece's starting vertical speed.
     */
    private float swayAmplitude;
    /**
     * Downward acceleration in pixels per second squared, 6 * boardHeight, applied to both
     * settling and flying pieces.
     */
    private float gravity;
    /**
     * Timer value taken as game time zero; update() stores totalSeconds minus this in
     * board.spec.speedFactor.
     */
    private float gameStartTime;
    /**
     * Set by showMenu(); resumeGame pushes gameStartTime forward by the time passed since then.
     */
    private float menuStartTime;
    /**
     * layout() makes cells square, so cellWidth and cellHeight are always equal after it runs.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Set in layout() to 60% and 20% of the row count and passed to board.dropColumns when a game
     * starts.
     */
    private int startCols;
    private int startRows;
    /**
     * Pixel width of the board; drawBoard shifts the edge columns by this amount to draw their
     * wrap-around copies.
     */
    private int boardWidth;
    int boardHeight;
    private int usableHeight;
    /**
     * Board edges in pixels; boardRight and boardBottom are inclusive, so lines drawn to them add
     * 1.
     */
    int boardLeft;
    int boardTop;
    int boardRight;
    int boardBottom;
    int cellPadding;
    /**
     * Height of both the top bar and the status bar, one fourteenth of the height left after the
     * HUD.
     */
    int marginY;
    int panelWidth;
    private int contentHeight;
    int topY;
    private int bottomPanelY;
    int topPanelBottom;
    private int bottomPanelBottom;
    int panelLeft;
    /**
     * First pixel column right of the board, boardLeft + boardWidth.
     */
    private int boardRightX;
    int leftMargin;
    int rightMargin;
    int leftPad;
    int sidePadHeight;
    int pieceSize;
    /**
     * Base scroll rate in rows per second, 4 * (rows / 12); update() scales it down as the stack
     * fills.
     */
    private float fallSpeed;
    /**
     * bounceHeight (1.3 * boardHeight) and bounceWidth (2 * boardWidth) set the starting speeds of
     * pieces thrown by the burst.
     */
    private float bounceHeight;
    private float bounceWidth;
    float animationStartTime;
    private float pregameStartTime;
    /**
     * When true, draw() stops after painting the background.
     */
    private boolean paused = false;
    /**
     * Toggled between 1 and 0 by the middle of menu slot 11; at 0 the background effect is neither
     * stepped nor redrawn, so the last buffered image stays on screen. It returns to 1 whenever
     * the background index changes.
     */
    private int overlayMode = 1;
    /**
     * Set when the background index changes, so drawBackground reapplies the effect colours and
     * clears the buffer once.
     */
    private boolean needsRedraw = false;

    /**
     * Toggled when menu.pressArrow on slot 0 returns false; it appends the FPS count to the status
     * line and turns on updateFps().
     */
    private boolean showFps = false;

    boolean animating = false;
    /**
     * 0.5 s by default; updatePregame sets 0.8 s for the burst, and startGame and resumeGame set
     * 0.5 s again.
     */
    private float animationDuration = 0.5f;
    private ShadedFrame barRenderer = new ShadedFrame(whiteColor, 1);
    /**
     * Supplies totalSeconds and frameSeconds, which every timing step in this class reads.
     */
    FrameTimer timer = new FrameTimer();
    private Tile statusText = null;
    /**
     * Cleared with setLength(0) and refilled by drawStatus on each frame.
     */
    private StringBuilder textBuilder = new StringBuilder(60);
    InfoPanel menu = null;
    /**
     * Pixel width read from the wrap slider in layout(). Zero turns off the edge copies; a larger
     * value narrows the side bars and widens the piece clip by the same amount.
     */
    int wrapWidth = 0;
    GameState screen = GameState.MENU;
    Difficulty pieceRenderer = new Difficulty();
    ScorePanel statsView = null;
    GameBoard board = null;
    /**
     * Counts calls to updateStartup: 0 on the first, 1 on the second, where the saved state is
     * loaded.
     */
    private int startFrames = 0;
    /**
     * Becomes true at the end of the second updateStartup call; until then the background is a
     * plain fill and the timer is reset every frame.
     */
    boolean gameStarted = false;
    private BitmapBuffer offscreenBuffer = new BitmapBuffer();
    private Canvas offscreenCanvas = new Canvas();
    private ParticleGroup fireworks = null;
    private CircleParticle sparkles = null;
    private SquareParticle bubbles = null;
    SoundPlayer sound = null;
    private MoveValidator moveValidator = new MoveValidator(this);
    PauseHandler pauseHandler = new PauseHandler(this);
    FallingBlock fallingBlock;

    /**
     * frameCount and fpsTimer gather frames and seconds until at least one second has passed;
     * updateFps then stores the rate in fps.
     */
    private int frameCount = 0;
    private int fps = 0;
    private float fpsTimer = 0;

    /**
     * The order matters: gameState must exist before the board loads its level, and board,
     * statsView and fallingBlock must all exist before layout() runs.
     */
    GameView2() {
        sound = new SoundPlayer();
        gameState = new AppState();

        for (int i = 0; i < 11; ++i)
            pieceRenderer.addColor(pieceColors[i]);

        // This must be created before layout(), which writes its block height and fall factor.
        fallingBlock = new FallingBlock(this);

        // Allocated at the largest level size so any level's spec can be loaded into it; a false
        // result from load only prints a message.
        board = new GameBoard(maxBoardCols, maxBoardRows);
        if (!board.load(gameState.levels[gameState.level])) {
            MathUtil.print("Logic Error in GameBoard size!");
        }
        statsView = new ScorePanel();
        statsView.setScores(gameState.levelStats[gameState.level]);

        layout();

        startFrames = 0;
        gameStarted = false;
    }

    /**
     * Pixel x of a column's left edge. With clamp the column is pinned to 0..width-1; for example,
     * boardLeft 20, cellWidth 30 and x 3 give 110.
     */
    int cellX(int x, boolean clamp) {
        int col = clamp ? MathUtil.clamp(0, x, board.spec.width - 1) : x;
        return boardLeft + cellWidth * col;
    }

    /**
     * Copies the live board into its spec and records both slider values, so the level's spec
     * holds the current settings before it is saved or swapped.
     */
    void saveState() {
        board.saveToSpec();
        board.spec.dropSpeed = menu.speedSlider.getValue();
        board.spec.spawnRate = menu.wrapSlider.getValue();
    }

    /**
     * The index is read back from blockStyles after setting it, so gameState and the menu store
     * the value SizeTable kept. pieceSize is then derived from the current cellWidth, so this must
     * run after cellWidth is known; layout() calls it after the menu exists.
     */
    void setBlockStyle(int newIndex) {
        blockStyles.setIndex(newIndex);
        gameState.difficulty = blockStyles.getIndex();
        menu.setBlockStyle(gameState.difficulty);
        pieceSize = blockStyles.scaleToSize(cellWidth);
        pieceRenderer.configure(cellWidth, cellHeight, pieceSize, blockStyles.getCount());
    }

    /**
     * One tap is handled by the first test in this chain that passes, so the order of the tests
     * decides which slot gets a tap where slots overlap. A tap that no slot takes and that lands
     * below the top bar falls through to onBack().
     */
    void onTouch(int touchX, int touchY) {
        Alignment arrowPart;
        int buttonId;
        int sector;
        int newLevel;

        // Outside the menu, the menu button opens it; on the menu it steps to the next slot. The
        // sound played depends on the slot that is current afterwards.
        if (menu.menuButton.contains(touchX, touchY)) {

            if (screen != GameState.MENU) {
                showMenu();
                if (menu.getCurrentSlot() == 0)
                    GameActivity.instance.onMenuShown();

            } else {
                menu.nextSlot();
            }

            sound.play((menu.getCurrentSlot() == 0) ? 2 : 3);
        }
        // ---
        else if (menu.hitTest(0, touchX, touchY)) {
            arrowPart = menu.slotView(0).getHitPart(touchX, touchY);
            buttonId = menu.slotView(0).getIndex();

            // Arrows on slot 0 move through its entries; when pressArrow reports no move, the FPS
            // display is toggled.
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                sound.play(3);
                if (!menu.pressArrow(arrowPart))
                    showFps = !showFps;
            }
            else {
                switch(buttonId) {
                    case 0:
                        sound.play(1);
                        // endGame sets frozen and collects the score itself, so skipping
                        // collection here when frozen keeps a finished game's entry from being
                        // inserted twice.
                        if (!board.spec.frozen)
                            collectScore();
                        startPregame();
                        break;
                    case 1:
                        sound.play(3);
                        resumeGame();
                        break;
                    default:
                        sound.play(3);
                        // Any entry other than 0 (new game) or 1 (resume) only sets the slot back
                        // to entry 0.
                        menu.slotView(0).setIndex(0);
                }
            }
        }
        // ---
        else if (menu.hitTest(5, touchX, touchY)) {
            // Slot 5 changes the level. For example, at level 6 a right arrow gives 7, which
            // clamps to 6, so nothing reloads, but the validator is still updated.
            sound.play(3);
            arrowPart = menu.slotView(5).getHitPart(touchX, touchY);
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                sector = (arrowPart == Alignment.LEFT) ? -1 : 1;
                int rightLimit = lastLevelIndex;
                int newIndex = gameState.level + sector;
                newLevel = MathUtil.clamp(0, newIndex, rightLimit);
                if (gameState.level != newLevel) {
                    // The old level's spec is saved before gameState.level changes, then the new
                    // spec is loaded and the layout is rebuilt for its board size.
                    saveState();
                    gameState.level = newLevel;
                    board.load(gameState.levels[gameState.level]);
                    statsView.setScores(gameState.levelStats[gameState.level]);
                    layout();
                    menu.slotView(5).setNumbers(levelSizes[gameState.level]);
                }
                moveValidator.update(gameState.level, board.spec.lines);
            } else {
                // The middle of slot 5 toggles stage between 0 and 1; drawGrid uses 1-pixel lines
                // for 0 and 3-pixel lines for 1, and the slot shows "*" for 1.
                gameState.stage = (gameState.stage + 1) % 2;
                String prefix = (gameState.stage == 0) ? null : "*";
                menu.slotView(5).setPrefix(prefix);
            }
        }
        // ---
        else if (menu.hitTest(3, touchX, touchY)) {
            sound.play(3);
            arrowPart = menu.slotView(3).getHitPart(touchX, touchY);
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                int sector2 = (arrowPart != Alignment.LEFT) ? 1 : -1;
                // Kept at 0 or 1 because it indexes leftFlags; at 1 a right arrow gives 2, which
                // clamps back to 1.
                int newId = MathUtil.clamp(0, board.spec.remaining + sector2, 1);
                board.spec.remaining = newId;
                menu.slotView(3).setIndex(newId);
            }
        }
        // ---
        else if (menu.hitTest(4, touchX, touchY)) {
            sound.play(3);
            arrowPart = menu.slotView(4).getHitPart(touchX, touchY);
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                // The side of the tap advances the StringTable group; the seed and layout change
                // only when advanceGroup reports a change.
                int selection = menu.slotView(4).sideOf(touchX, touchY);
                if (StringTable.advanceGroup(selection)) {
                    gameState.seed = StringTable.getGroupIndex();
                    layout();
                }
            } else {
                // The theme toggles between 0 and 1; layout() makes the button and danger fonts
                // bold for 1, so it must run again.
                gameState.theme = (gameState.theme + 1) % 2;
                String prefix = (gameState.theme == 0) ? null : "*";
                menu.slotView(4).setPrefix(prefix);
                layout();
            }
        }
        // ---
        else if (menu.hitTest(2, touchX, touchY)) {
            sound.play(3);
            sector = menu.slotView(2).sideOf(touchX, touchY);
            // The side of the tap is added to the current value, and the value setGroupSize
            // returns is stored.
            board.spec.lines = menu.setGroupSize(sector + board.spec.lines);
            moveValidator.update(gameState.level, board.spec.lines);
        }
        // ---
        else if (menu.hitTest(1, touchX, touchY)) {
            sound.play(3);
            sector = menu.slotView(1).sideOf(touchX, touchY);
            int previous_combo = board.spec.combo;
            int previous_lines = board.spec.lines;
            board.spec.combo = menu.setColours(sector + board.spec.combo);
            // If the new colour count is not valid for this level, both the colour count and the
            // group size go back to their values from before the tap.
            if (!moveValidator.isValid(gameState.level, board.spec.combo)) {
                board.spec.combo = menu.setColours(previous_combo);
                board.spec.lines = menu.setGroupSize(previous_lines);
            }
        }
        // ---
        else if (menu.hitTest(6, touchX, touchY)) {
            arrowPart = menu.slotView(6).getHitPart(touchX, touchY);
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                int sector3 = (arrowPart == Alignment.LEFT) ? -1 : 1;
                // The volume moves by 0.1 and is clamped to 0..1. Sound is switched off exactly
                // when the volume reaches 0, so 0.1 with a left arrow gives 0 and soundEnabled 0.
                // The middle of the slot toggles soundEnabled without changing the volume.
                gameState.volume += sector3 * 0.1f;
                gameState.volume = (Float) MathUtil.clampComparable(0.0f, gameState.volume, 1.0f);
                gameState.soundEnabled = !(gameState.volume > 0.0f) ? 0 : 1;
            } else {
                gameState.soundEnabled = (gameState.soundEnabled + 1) % 2;
            }
            menu.slotView(6).setNumber(0, gameState.getVolumePercent());
            sound.play(2);
        }
        // ---
        else if (menu.hitTest(7, touchX, touchY)) {
            sound.play(3);
            // The records screen shows the pending entry as current; draw() then paints only the
            // stats panel until the screen changes.
            screen = GameState.RECORDS;
            statsView.active = false;
            statsView.scores.setCurrent(statsView.scores.pending);

        }
        // ---
        else if (menu.hitTest(9, touchX, touchY)) {
            sound.play(3);
            // Slots 9 and 8 each open a fixed external link through MathUtil.openUrl.
            MathUtil.openUrl(GameView2.context, "market://search?q=pub:ExamplePublisher");

        }
        // ---
        else if (menu.hitTest(8, touchX, touchY)) {
            sound.play(3);
            MathUtil.openUrl(GameView2.context, "http://www.games.example/android/?colorfall2v");

        }
        // ---
        else if (menu.hitTest(10, touchX, touchY)) {
            sound.play(3);
            sector = menu.slotView(10).sideOf(touchX, touchY);
            // The block style wraps around: stepping past SizeTable.maxIndex gives 0, and stepping
            // below 0 gives maxIndex.
            newLevel = sector + blockStyles.getIndex();
            if (newLevel > SizeTable.maxIndex)
                newLevel = 0;
            if (newLevel < 0)
                newLevel = SizeTable.maxIndex;
            setBlockStyle(newLevel);

        }
        // ---
        else if (menu.hitTest(11, touchX, touchY)) {
            sound.play(3);
            arrowPart = menu.slotView(11).getHitPart(touchX, touchY);
            if (arrowPart == Alignment.LEFT || arrowPart == Alignment.RIGHT) {
                int delta = (arrowPart == Alignment.LEFT) ? -1 : 1;
                // The background index wraps around 0..8, so 8 with a right arrow gives 0. Index 0
                // is a plain fill, and any other index builds its effect through setupEffects().
                newLevel = gameState.tileSize + delta;
                if (newLevel > 8)
                    newLevel = 0;
                if (newLevel < 0)
                    newLevel = 8;
                gameState.tileSize = newLevel;
                menu.setBackground(gameState.tileSize);
                overlayMode = 1;
                needsRedraw = true;
                if (gameState.tileSize != 0)
                    setupEffects();
            } else {
                overlayMode = (overlayMode + 1) % 2;
            }

        }
        // ---
        else if (touchY > topPanelBottom) {
            // A tap below the top bar that no slot took acts like the back key.
            onBack();
        }
    }

    /**
     * Draws every filled cell at its clamped grid position. When autoplay and wrap are on and the
     * spec is not dirty, an edge column also gets a copy shifted by boardWidth to the far side.
     * With boardLeft 20, cellWidth 40 and width 6, column 5 at 220 is copied to -20, one cell left
     * of boardLeft; setPieceClip trims such copies to the wrap strip.
     */
    void drawBoard(Canvas canvas) {
        int leftEdgeDrawX;

        for (int y = 0; y < board.spec.height; ++y) {
            for (int x = 0; x < board.spec.width; ++x) {
                int cellX = cellX(x, true);
                int cellY = cellY(y, true);

                if (board.isFilled(x, y)) {
                    int variant = board.getLevel(x, y);
                    pieceRenderer.draw(canvas, variant, cellX, cellY, cellWidth, cellHeight, pieceSize, true);

                    if (board.spec.autoPlay && wrapWidth > 0 && !board.spec.dirty) {
                        // Draw pieces on left and right edges for wrap-around
                        if (x == board.spec.width - 1) {
                            leftEdgeDrawX = cellX - boardWidth;
                            pieceRenderer.draw(canvas, variant, leftEdgeDrawX, cellY,
                                    cellWidth, cellHeight, pieceSize, true);
                        }
                        if (x == 0) {
                            leftEdgeDrawX = cellX + boardWidth;
                            pieceRenderer.draw(canvas, variant, leftEdgeDrawX, cellY,
                                    cellWidth, cellHeight, pieceSize, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the pieces that were marked both finished and settled. Moving ones gain gravity, store
     * their new y, and are drawn no lower than targetY while falling and no higher than it while
     * rising. Edge columns get the same wrap copies as in drawBoard.
     */
    void drawFallingPieces(Canvas canvas, float deltaTime) {
        int leftEdgeDrawX;

        for (int y = 0; y < board.spec.height; ++y) {
            for (int x = 0; x < board.spec.width; ++x) {
                if (board.views[y][x].finished && board.views[y][x].settled) {
                    float viewX = board.views[y][x].x;
                    float viewY = board.views[y][x].y;

                    // Apply physics if the cell is still moving (falling)
                    if (board.views[y][x].moving) {
                        // Update vertical velocity with gravity
                        board.views[y][x].velocityY += gravity * deltaTime;
                        // Update Y-position based on velocity
                        viewY = viewY + (board.views[y][x].velocityY * deltaTime);
                        board.views[y][x].y = viewY;

                        float targetY = board.views[y][x].targetY;

                        // Clamp Y-position to the target to prevent overshooting
                        if (board.views[y][x].velocityY >= 0.0f) {
                            viewY = MathUtil.minFloat(viewY, targetY);
                        } else {
                            viewY = MathUtil.maxFloat(viewY, targetY);
                        }
                    }

                    int drawX = MathUtil.round(viewX);
                    int drawY = MathUtil.round(viewY);
                    int variant = board.views[y][x].index;

                    pieceRenderer.draw(canvas, variant, drawX, drawY, cellWidth, cellHeight, pieceSize, true);

                    if (board.spec.autoPlay && wrapWidth > 0 && !board.spec.dirty) {
                        // Draw pieces on left and right edges for wrap-around
                        if (x == board.spec.width - 1) {
                            leftEdgeDrawX = drawX - boardWidth;
                            pieceRenderer.draw(canvas, variant, leftEdgeDrawX, drawY,
                                    cellWidth, cellHeight, pieceSize, true);
                        }
                        if (x == 0) {
                            leftEdgeDrawX = drawX + boardWidth;
                            pieceRenderer.draw(canvas, variant, leftEdgeDrawX, drawY,
                                    cellWidth, cellHeight, pieceSize, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * With clamp, rows outside 0..height-1 are pinned to the nearest valid row; rowAt inverts this
     * mapping.
     */
    int cellY(int row, boolean clamp) {
        int clampedRow = clamp ? MathUtil.clamp(0, row, board.spec.height - 1) : row;
        // Row 0 is drawn one cell below boardTop, less scoreDelta. When scoreDelta grows toward
        // cellHeight, all rows slide up by that much. Example: cellHeight 96, offset 0 puts row 0
        // at boardTop + 96.
        return boardTop + cellHeight * clampedRow + (cellHeight - board.spec.scoreDelta);
    }

    /**
     * saveState runs first so the level's spec holds the live board and slider values before
     * gameState is written.
     */
    void saveAll() {
        saveState();
        gameState.save();
    }

    /**
     * The top bar, the menu button and both sliders are drawn on every frame, not only on the menu
     * screen.
     */
    void drawMenu(Canvas canvas) {
        barRenderer.draw(canvas, panelLeft, topY, panelWidth, marginY);
        menu.menuButton.draw(canvas);
        menu.speedSlider.draw(canvas);
        menu.wrapSlider.draw(canvas);
    }

    /**
     * Moves and draws finished pieces that are not settled: each keeps its own horizontal speed
     * and gains gravity vertically, with no target and no clamp, and both coordinates are stored
     * back every frame.
     */
    void drawAnimatedPieces(Canvas canvas, float deltaTime) {
        for (int y = 0; y < board.spec.height; ++y) {
            for (int x = 0; x < board.spec.width; ++x) {
                if (board.views[y][x].finished && !board.views[y][x].settled) {
                    float viewX = board.views[y][x].x;
                    float viewY = board.views[y][x].y;
                    float velocityX = board.views[y][x].velocityX;

                    // Pieces fly off with their own velocity under gravity
                    board.views[y][x].velocityY += gravity * deltaTime;
                    viewX = viewX + velocityX * deltaTime;
                    board.views[y][x].x = viewX;
                    viewY = viewY + board.views[y][x].velocityY * deltaTime;
                    board.views[y][x].y = viewY;

                    int drawX = MathUtil.round(viewX);
                    int drawY = MathUtil.round(viewY);
                    int variant = board.views[y][x].index;

                    pieceRenderer.draw(canvas, variant, drawX, drawY, cellWidth, cellHeight, pieceSize, false);
                }
            }
        }
    }

    /**
     * Inverse of cellX. Integer division truncates toward zero, so with boardLeft 20 and cellWidth
     * 40, pixel 10 gives -10 / 40 = 0 and still maps to column 0 before any clamp.
     */
    int columnAt(int pixelX, boolean clamp) {
        int column = (pixelX - boardLeft) / cellWidth;
        return clamp ? MathUtil.clamp(0, column, board.spec.width - 1) : column;
    }

    /**
     * Derives every pixel position from the screen and board size. For a 480 by 800 screen, a HUD
     * of 50 and a 6 by 9 board: the available height is 750, marginY 53, usableHeight 644,
     * cellWidth min(412 / 6, 644 / 9) = 68, cellPadding 34, boardWidth 408, panelLeft 2, boardLeft
     * 36, boardRightX 444, bottomPanelY 697, boardBottom 696 and boardTop 85.
     */
    synchronized void layout() {
        boolean bold = false;

        int availableWidth = GameView2.screenWidth;
        int availableHeight = GameView2.screenHeight - GameView2.hudHeight;
        // Dividing by width + 1 leaves about one cell of horizontal room; this only gives the
        // first padding estimate used to size the board panel.
        int idealCellSize = availableWidth / (board.spec.width + 1);
        int contentPadding = availableHeight / 14;
        cellPadding = idealCellSize / 2;
        marginY = contentPadding;
        int boardPanelWidth = availableWidth - cellPadding * 2;
        usableHeight = availableHeight - marginY * 2;
        // The smaller of the fit-by-width and fit-by-height sizes, so the board fits both ways;
        // the example gives min(68, 71) = 68.
        cellWidth = MathUtil.min(boardPanelWidth / board.spec.width, usableHeight / board.spec.height);
        cellHeight = cellWidth;
        // The padding is recomputed from the final cell size, giving half a cell on each side of
        // the board.
        cellPadding = cellWidth / 2;
        boardWidth = board.spec.width * cellWidth;
        boardHeight = board.spec.height * cellHeight;

        panelWidth = boardWidth + cellPadding * 2;
        contentHeight = availableHeight;
        panelLeft = (availableWidth - panelWidth) / 2;
        boardRightX = panelLeft + cellPadding + boardWidth;
        topY = 0;
        // Last pixel row of the top bar (inclusive); the usable area starts on the next row.
        topPanelBottom = topY + marginY - 1;
        bottomPanelY = topPanelBottom + 1 + usableHeight;
        int bottomPanelHeight = marginY;
        bottomPanelBottom = bottomPanelY + bottomPanelHeight - 1;
        leftMargin = panelLeft + cellPadding - 1;
        rightMargin = boardRightX + cellPadding - 1;
        leftPad = boardRightX - leftMargin - 1;
        sidePadHeight = bottomPanelY - topPanelBottom - 1;
        boardLeft = panelLeft + cellPadding;
        boardRight = boardLeft + boardWidth - 1;
        boardBottom = bottomPanelY - 1;
        // The board is aligned to the bottom of the usable area, so any spare height sits above
        // it, between the board and the top bar.
        boardTop = boardBottom - boardHeight + 1;

        fallingBlock.blockHeight = cellHeight;
        // For 12 rows this gives round(7.2) = 7 and round(2.4) = 2.
        startCols = MathUtil.round(board.spec.height * 0.6f);
        startRows = MathUtil.round(board.spec.height * 0.2f);

        // Button and label text is 9% of the board width (408 pixels gives 36.72), while the stats
        // text follows the screen width.
        float baseFontSize = boardWidth * 0.09f;
        float bigFontSize = GameView2.screenWidth * 0.03f;
        if (gameState.theme != 0) bold = true;
        buttonPaint.setFont(baseFontSize, bold);
        dangerPaint.setFont(baseFontSize, bold);
        labelPaint.setFont(baseFontSize, false);
        scorePaint.setFont(baseFontSize, false);
        alertPaint.setFont(bigFontSize, false);
        borderPaint.setFont(bigFontSize, false);

        strokeScale = 2.0f * boardWidth / 300.0f;

        // The menu is created once and later only reloaded with the resized paints; buildView runs
        // on every layout.
        if (menu == null)
            menu = new InfoPanel(this, menuIdGroups, buttonPaint, whiteColor, hitMap, dangerPaint);
        else
            menu.reload(buttonPaint, whiteColor, dangerPaint);

        menu.buildView();

        if (statusText == null)
            statusText = new Tile(0, buttonPaint);
        else
            statusText.showNumber(0, buttonPaint);
        statusText.setBounds(panelLeft, bottomPanelY, panelWidth, marginY);

        // Must come after the menu exists, because setBlockStyle calls into it, and after
        // cellWidth is set, because pieceSize is derived from it.
        setBlockStyle(gameState.difficulty);
        // Rates scale with the row count relative to 12; 9 rows give a minimum fall rate of 2.25
        // and a fallSpeed of 3.0.
        fallingBlock.minFallRate = 3.0f * (board.spec.height / 12.0f);
        fallSpeed = 4.0f * (board.spec.height / 12.0f);
        bounceHeight = 1.3f * boardHeight;
        bounceWidth = boardWidth / 0.5f;
        swayAmplitude = 0.12f * boardHeight;
        // For a 612-pixel board this is 3672 pixels per second squared.
        gravity = 6.0f * boardHeight;
        // Read after buildView so it reflects the rebuilt slider.
        wrapWidth = menu.wrapSlider.getPixelWidth();

        // Called again with the new cellHeight, as update() does each frame, so the scroll state
        // matches the new cell size.
        board.spec.scaleProgress(cellHeight);
        fallingBlock.setRow(0);
        statsView.setup(alertPaint,
                borderPaint, menuBackground,
                GameView2.screenWidth, GameView2.screenHeight);
    }

    /**
     * Each bar covers the side padding minus the wrap strip; with cellPadding 34 and wrapWidth 10
     * it is 24 pixels wide, leaving 10 pixels beside the board for wrap copies.
     */
    void drawSideBars(Canvas canvas) {
        int sideBarWidth = cellPadding - wrapWidth;

        barRenderer.draw(canvas, panelLeft, topPanelBottom + 1, sideBarWidth, sidePadHeight);
        barRenderer.draw(canvas, boardRightX + wrapWidth, topPanelBottom + 1, sideBarWidth, sidePadHeight);
    }

    /**
     * Returns whether the background was painted. Before startup ends, or with index 0, it is a
     * plain fill. Otherwise it needs a buffer of screen size and an effect object built for that
     * size; if either is missing it returns false and the canvas is left as it was.
     */
    boolean drawBackground(Canvas canvas, float deltaTime) {
        boolean result = false;
        if (!gameStarted) {
            canvas.drawPaint(highlightColor.getPaint());
            result = true;
        } else {
            int currentIndex = gameState.tileSize;
            if (currentIndex == 0) {
                canvas.drawPaint(highlightColor.getPaint());
                result = true;
            } else {
                // Caps a single step at 0.1 s, so a long stall does not move the effect in one
                // jump.
                float clampedDeltaTime = MathUtil.minFloat(deltaTime, 0.1f);
                int width = GameView2.screenWidth;
                int height = GameView2.screenHeight;
                boolean bufferMatches = offscreenBuffer.matches(width, height);
                if (!bufferMatches) {
                    result = false;
                } else {
                    offscreenCanvas.setBitmap(offscreenBuffer.bitmap);

                    if (1 <= currentIndex && currentIndex <= 4) {
                        // Odd indexes mix the colours at 0.5 and even ones at 1.0, so index 3
                        // gives 0.5.
                        float t = (currentIndex % 2 == 1) ? 0.5f : 1.0f;
                        if (fireworks == null || !fireworks.hitTest(width, height)) {
                            return false;
                        } else {
                            if (needsRedraw) {
                                needsRedraw = false;
                                fireworks.style.mix(t, selectColor, highlightColor);
                                fireworks.applyStyle();
                            }
                            if (overlayMode != 0) {
                                // This effect clears the buffer every frame; the bubble and
                                // sparkle effects below clear it only when needsRedraw is set, so
                                // their frames are drawn on top of earlier ones.
                                offscreenBuffer.applyBackground(highlightColor);
                                fireworks.step(clampedDeltaTime);
                                fireworks.draw(offscreenCanvas);
                            }
                        }
                    }
                    if (currentIndex == 5 || currentIndex == 6) {
                        ColorPaint color = highlightColor;
                        int swing = (currentIndex == 5) ? 20 : 40;
                        if (bubbles == null || !bubbles.isAt(width, height)) {
                            return false;
                        } else {
                            if (needsRedraw) {
                                needsRedraw = false;
                                offscreenBuffer.applyBackground(highlightColor);
                                bubbles.setColorTint(color, swing, swing, swing);
                            }
                            if (overlayMode != 0) {
                                bubbles.advanceAndDraw(offscreenCanvas, clampedDeltaTime);
                            }
                        }
                    }
                    if (currentIndex == 7 || currentIndex == 8) {
                        ColorPaint color = highlightColor;
                        int swing = (currentIndex == 7) ? 20 : 40;
                        if (sparkles == null || !sparkles.isAt(width, height)) {
                            return false;
                        } else {
                            if (needsRedraw) {
                                needsRedraw = false;
                                offscreenBuffer.applyBackground(highlightColor);
                                sparkles.setColorTint(color, swing, swing, swing);
                            }
                            if (overlayMode != 0) {
                                sparkles.advanceAndDraw(offscreenCanvas, clampedDeltaTime);
                            }
                        }
                    }
                    // The buffer is copied to the screen even when overlayMode is 0, so a paused
                    // effect shows its last image.
                    canvas.drawBitmap(offscreenBuffer.bitmap, 0, 0, null);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Inverse of cellY. With boardTop 85, cellHeight 68 and scoreDelta 0, pixel 200 gives (200 -
     * 85 - 68) / 68 = 0.
     */
    int rowAt(int pixelY, boolean clamp) {
        int row = (pixelY - boardTop - (cellHeight - board.spec.scoreDelta)) / cellHeight;
        return clamp ? MathUtil.clamp(0, row, board.spec.height - 1) : row;
    }

    void prepareRound() {
        // Backdating the start by the stored speedFactor makes the elapsed game time continue from
        // its saved value instead of from zero.
        gameStartTime = timer.totalSeconds - board.spec.speedFactor;
        animating = false;
        fallingBlock.landed = false;
        fallingBlock.paint = pieceColors[board.spec.cleared];
        board.timer.setLevel(board.spec.combo, 0.2f);
        int gapCount = board.countGaps();
        // The fraction of columns with gaps, for example 3 in a width of 6 gives 0.5.
        float gapRatio = (float) gapCount / board.spec.width;
        fallingBlock.gapRatio = gapRatio;
    }

    /**
     * The status bar shows a prefix string and board.spec.level, plus the FPS when enabled; while
     * the spec is dirty a different string from the table is shown instead.
     */
    void drawStatus(Canvas canvas) {
        textBuilder.setLength(0);
        String scorePrefix = StringTable.get(2);
        textBuilder.append(scorePrefix).append(board.spec.level);
        if (showFps) {
            textBuilder.append("  FPS ").append(fps);
        }
        String status = textBuilder.toString();

        barRenderer.draw(canvas, panelLeft, bottomPanelY, panelWidth, marginY);

        String display = board.spec.dirty ? StringTable.get(7) : status;
        statusText.setText(display);
        statusText.draw(canvas);
    }

    /**
     * updatePregame measures the 0.5 s wait before the burst from pregameStartTime.
     */
    void startPregame() {
        pauseHandler.disable();
        screen = GameState.PREGAME1;
        pregameStartTime = timer.totalSeconds;
    }

    void draw(Canvas canvas) { // draws the current screen of the game on the canvas

        if (screen == GameState.RECORDS) {
            statsView.drawPanel(gameState.level, canvas, menu.slotView(5).layoutText());
            return;
        }

        drawBackground(canvas, timer.frameSeconds);

        // Early return if paused
        if (paused)
            return;
        // While the spec is dirty the grid and menu are hidden and drawLabels runs instead.
        if (!board.spec.dirty)
            drawGrid(canvas);

        drawMenu(canvas);
        // The clip is set before any piece is drawn, so pieces stay inside the board and wrap
        // strips and above the status bar.
        setPieceClip();

        // Settling pieces are drawn first, then the side bars, block and status over them, and the
        // flying pieces last, so they pass over the bars and status bar.
        if (animating) { // the burst and settling animation
            float animationTime = timer.totalSeconds - animationStartTime;
            drawFallingPieces(canvas, timer.frameSeconds);
            drawSideBars(canvas);
            this.fallingBlock.draw(canvas);
            drawStatus(canvas);
            drawAnimatedPieces(canvas, timer.frameSeconds);

            if (animationTime >= animationDuration)
                animating = false;
        } else {
            drawBoard(canvas);
            drawSideBars(canvas);
            fallingBlock.draw(canvas);
            drawStatus(canvas);
        }

        if (board.spec.dirty)
            drawLabels(canvas);
        if (screen == GameState.MENU)
            if (!board.spec.dirty)
                menu.draw(canvas);
    }

    /**
     * Clears the scroll and score state before dropping the starting columns; gameStartTime is set
     * to now so the elapsed time restarts at zero.
     */
    void startGame() { // this makes the menu disappear and starts the game view and state
        screen = GameState.GAME;
        animating = false;
        fallingBlock.landed = false;
        board.spec.frozen = false;
        board.spec.started = false;
        animationDuration = 0.5f;
        menu.setGameButton(false);
        board.spec.combo = menu.slotView(1).getNumber(0);
        board.timer.setLevel(board.spec.combo, 0.2f);
        board.spec.progress = 0.0f;
        board.spec.scoreDelta = 0;
        board.spec.level = 0;
        gameStartTime = timer.totalSeconds;
        board.dropColumns(startCols, startRows);
        fallingBlock.spawn();
        // The block's colour is chosen after spawn, from the colour index board.spec.cleared.
        fallingBlock.paint = pieceColors[board.spec.cleared];
    }

    /**
     * accentColor is a shared static paint, so its style is set on every call before use.
     */
    void drawGrid(Canvas canvas) {
        // Define paint properties
        boolean isThin = (gameState.stage == 0);
        int thickness = isThin ? 1 : 3;

        accentColor.setFill(false);
        accentColor.setStrokeWidth(thickness);
        accentColor.setAntiAlias(false);
        Paint defaultPaint = accentColor.getPaint();

        // Draw all horizontal grid lines
        int startX = boardLeft;
        // boardRight is inclusive, so lines run to boardRight + 1
        int inclusiveRight = boardRight + 1;
        for (int y = 0; y <= board.spec.height; ++y) {
            // Horizontal lines use the same scoreDelta shift as the rows. Lines that would land
            // above boardTop are skipped, so the scrolling grid never draws into the top band.
            int rawY = boardTop + cellHeight * y - board.spec.scoreDelta;
            // Only draw lines that are below the top boundary
            if (rawY >= boardTop)
                canvas.drawLine(startX, rawY, inclusiveRight, rawY, defaultPaint);
        }

        // Draw all vertical grid lines
        int startY = cellY(0, true);
        int inclusiveBottom = boardBottom + 1;
        for (int x = 0; x <= board.spec.width; ++x) {
            int rawX = boardLeft + cellWidth * x;
            canvas.drawLine(rawX, startY, rawX, inclusiveBottom, defaultPaint);
        }
        // One more line across the whole panel, from panelLeft to the right padding's edge, marks
        // boardTop.
        int startX2 = panelLeft;
        int inclusiveRight2 = rightMargin + 1;
        int rawY2 = boardTop;
        canvas.drawLine(startX2, rawY2, inclusiveRight2, rawY2, defaultPaint);
    }

    /**
     * Shifts gameStartTime by the time spent in the menu: a start of 10, a menu opened at 50 and a
     * resume at 80 give 40, so the elapsed time is still 40. The rest mirrors startGame without
     * clearing the board or score.
     */
    void resumeGame() { // this resumes the game
        pauseHandler.disable();
        gameStartTime += (timer.totalSeconds - menuStartTime);
        screen = GameState.GAME;
        animating = false;
        fallingBlock.landed = false;
        board.spec.frozen = false;
        board.spec.started = false;
        animationDuration = 0.5f;
        menu.setGameButton(false);
        board.spec.combo = menu.slotView(1).getNumber(0);
        board.timer.setLevel(board.spec.combo, 0.2f);
        // If the colour count was lowered in the menu, for example from 6 to 4 while cleared is 5,
        // the colour index is taken from board.timer instead.
        if (board.spec.cleared >= board.spec.combo)
            board.spec.cleared = board.timer.getCount();
        board.applyThreshold();
        if (leftFlags[board.spec.remaining])
            board.settleColumns();
    }

    /**
     * Both labels sit one text height below the top bar; the left one starts at leftMargin - 1,
     * and the right one ends at boardRightX + 1 by subtracting its measured width.
     */
    void drawLabels(Canvas canvas) {
        int textY = labelPaint.getTextSizeInt() + topPanelBottom;
        int leftLabelX = leftMargin - 1;

        String topLeftText = StringTable.get(4);
        if (topLeftText != null)
            canvas.drawText(topLeftText, leftLabelX, textY, labelPaint.getPaint());

        String topRightText = StringTable.get(6);
        int textWidth = labelPaint.measureWidth(topRightText);
        int rightLabelX = (boardRightX + 1) - textWidth;

        if (topRightText != null)
            canvas.drawText(topRightText, rightLabelX, textY, labelPaint.getPaint());
    }

    /**
     * Copies the current game's settings and result into the pending score entry: points come from
     * board.spec.level, and time is the elapsed seconds, rounded.
     */
    void saveProgress() {
        ScoreEntry pending = statsView.scores.pending;

        pending.difficulty = board.spec.remaining;
        pending.lines = board.spec.lines;
        pending.level = board.spec.combo;
        pending.points = board.spec.level;
        pending.time = MathUtil.round(board.spec.speedFactor);
        pending.rating = menu.speedSlider.getValue();
    }

    /**
     * frozen is set first, so the new-game entry in the menu does not collect this score a second
     * time.
     */
    void endGame() {
        board.spec.frozen = true;
        sound.play(2);
        saveProgress();
        collectScore();
        showMenu();
        menu.setCurrentSlot(0);
        menu.setGameButton(true);
        GameActivity.instance.onMenuShown();
    }

    void collectScore() {
        // Only an entry with points above zero is inserted, and its time is added to the running
        // gameState.score.
        if (statsView.scores.pending.points > 0) {
            statsView.scores.insert(statsView.scores.pending);
            gameState.score += statsView.scores.pending.time;
        }
    }

    /**
     * A finished or already started game goes to a new pregame; otherwise the paused game is
     * resumed.
     */
    void onBack() {
        if (board.spec.frozen) {
            sound.play(1);
            startPregame();
        } else if (board.spec.started) {
            sound.play(1);
            startPregame();
        }
        else {
            sound.play(3);
            resumeGame();
        }
    }

    void setPieceClip() {
        // leftMargin + 1 equals boardLeft, so the clip spans from wrapWidth left of the board to
        // wrapWidth right of it.
        int leftEdge = leftMargin + 1 - wrapWidth;
        int rightEdge = boardRightX + wrapWidth;

        pieceRenderer.setClip(leftEdge, 0, rightEdge, this.bottomPanelY);
    }

    /**
     * Builds or resizes the effect for the current background index. sf scales sizes by the square
     * root of the screen area relative to 480 by 320; a 480 by 800 screen gives about 620 / 392 =
     * 1.58. Effects are rebuilt only when missing or when their size does not match the screen.
     */
    synchronized void setupEffects() { // sets up the moving background of the current theme
        int currentIndex = gameState.tileSize;
        float appArea = 480.0f * 320.0f;
        int currentWidth = GameView2.screenWidth;
        int currentHeight = GameView2.screenHeight;
        // The clip is kept to the full screen; drawBackground's setBitmap resets it each frame, so
        // an earlier clip does not cut off the effect drawing.
        offscreenCanvas.clipRect(0.0f, 0.0f, currentWidth, currentHeight);
        float sizeFactor = MathUtil.sqrt(appArea);
        float sf = MathUtil.sqrt((float) currentWidth * currentHeight) / sizeFactor;
        boolean bufferMatches = offscreenBuffer.matches(currentWidth, currentHeight);
        if (!bufferMatches) {
            // drawBackground skips everything unless the buffer matches the screen, so it is
            // resized here first.
            offscreenBuffer.resizeAndPaint(currentWidth, currentHeight, highlightColor);
        }
        if (currentIndex == 1 || currentIndex == 2) {
            if (fireworks == null) {
                fireworks = new ParticleGroup();
            }
            // Indexes 1 and 2 use mode 0 with downward speeds; indexes 3 and 4 below use mode 1
            // with negative vertical speeds.
            fireworks.setMode(0);
            float t = currentIndex == 1 ? 0.5f : 1.0f;
            fireworks.style.mix(t, selectColor, highlightColor);
            boolean hit = fireworks.hitTest(currentWidth, currentHeight);
            if (!hit) {
                int particleCount = 30;
                // Speeds follow the board height relative to 360; a 612-pixel board gives 1.7 and
                // a horizontal speed of 102.
                float relativeY = boardHeight / 360.0f;
                float speedX = 60.0f * relativeY;
                float gap = 3.0f * sf;
                float minSpeedY = 30.0f * relativeY;
                float maxSpeedY = 60.0f * relativeY;
                float minSize = 35.0f * sf;
                float maxSize = 50.0f * sf;
                float sizeRate = 15.0f * sf;
                fireworks.spawnSquares(particleCount,
                        currentWidth,
                        currentHeight,
                        speedX,
                        gap,
                        minSpeedY,
                        maxSpeedY,
                        minSize,
                        maxSize,
                        sizeRate
                );
            }
        }
        if (currentIndex == 3 || currentIndex == 4) {
            if (fireworks == null) {
                fireworks = new ParticleGroup();
            }
            fireworks.setMode(1);
            float t = currentIndex == 3 ? 0.5f : 1.0f;
            fireworks.style.mix(t, selectColor, highlightColor);
            boolean hit = fireworks.hitTest(currentWidth, currentHeight);
            if (!hit) {
                int particleCount = 30;
                float relativeY = boardHeight / 360.0f;
                float speedX = 60.0f * relativeY;
                float gap = 3.0f * sf;
                float minSpeedY = -20.0f * relativeY;
                float maxSpeedY = -40.0f * relativeY;
                float minSize = 20.0f * sf;
                float maxSize = 30.0f * sf;
                float sizeRate = 10.0f * sf;
                int sizeMode = 0;
                fireworks.spawnCircles(
                        particleCount,
                        currentWidth,
                        currentHeight,
                        speedX,
                        gap,
                        minSpeedY,
                        maxSpeedY,
                        minSize,
                        maxSize,
                        sizeRate,
                        sizeMode
                );
            }
        }
        if (currentIndex == 5 || currentIndex == 6) {
            ColorPaint color = highlightColor;
            int swing = (currentIndex == 5) ? 20 : 40;
            // Checked for null first, so isAt is never called on a missing object.
            boolean hit = bubbles != null && bubbles.isAt(currentWidth, currentHeight);
            if (bubbles == null || !hit) {
                float minSize = 25.0f * sf;
                float maxSize = 50.0f * sf;
                float strokeWidth = 4.0f * sf;
                float dotRate = 15.0f;
                float swingSpeedR = 0.1f;
                float swingSpeedS = 0.03f;
                int alpha = 48;
                boolean fill = true;
                if (bubbles == null) {
                    bubbles = new SquareParticle(currentWidth,
                            currentHeight, minSize,
                            maxSize, fill,
                            strokeWidth, dotRate, color, swing, swing, swing,
                            alpha, swingSpeedR, swingSpeedS
                    );
                } else {
                    bubbles.configure(currentWidth,
                            currentHeight, minSize,
                            maxSize, fill,
                            strokeWidth, dotRate, color, swing, swing, swing,
                            alpha, swingSpeedR, swingSpeedS
                    );
                }
            }
        }
        if (currentIndex == 7 || currentIndex == 8) {
            ColorPaint color = highlightColor;
            int swing = (currentIndex == 7) ? 20 : 40;
            boolean hit = sparkles != null && sparkles.isAt(currentWidth, currentHeight);
            if (sparkles == null || !hit) {
                float minSize = 15.0f * sf;
                float maxSize = 30.0f * sf;
                float strokeWidth = 4.0f * sf;
                float dotRate = 15.0f;
                float swingSpeedR = 0.1f;
                float swingSpeedS = 0.03f;
                int alpha = 48;
                boolean fill = true;
                if (sparkles == null) {
                    sparkles = new CircleParticle(currentWidth, currentHeight, minSize,
                            maxSize, fill, strokeWidth, dotRate, color,
                            swing, swing, swing, alpha, swingSpeedR, swingSpeedS
                    );
                } else {
                    sparkles.configure(currentWidth, currentHeight, minSize,
                            maxSize, fill,
                            strokeWidth, dotRate, color, swing, swing, swing,
                            alpha, swingSpeedR, swingSpeedS
                    );
                }
            }
        }
    }

    /**
     * For example, 58 frames counted over 1.01 s give round(57.4) = 57, and both counters restart.
     */
    void updateFps() {
        frameCount++;
        fpsTimer += timer.frameSeconds;
        if (fpsTimer >= 1.0f) {
            fps = MathUtil.round(frameCount / fpsTimer);
            frameCount = 0;
            fpsTimer = 0;
        }
    }

    /**
     * The first call only counts, so one frame is drawn with the plain background before the
     * slower load on the second call. There the saved state replaces the level loaded by the
     * constructor, the effect and timer are prepared, and the menu is shown.
     */
    void updateStartup() {
        if (startFrames == 0) {
            startFrames++;

        } else {
            if (startFrames == 1) {
                startFrames++;
                if (gameState.load()) {
                    board.load(gameState.levels[gameState.level]);
                    statsView.setScores(gameState.levelStats[gameState.level]);
                    layout();
                }

                sound.playWithVolume(1, 0.8f);
                if (gameState.tileSize != 0)
                    setupEffects();
                timer.reset();
                prepareRound();
                showMenu();
                GameActivity.instance.onStartupDone();
            }

            gameStarted = true;
        }
    }

    void updatePregame() {
        if (screen == GameState.PREGAME1) {
            // After 0.5 s the burst starts. It lasts animationDuration (0.8 s) from
            // animationStartTime, and then draw() clears animating.
            if ((timer.totalSeconds - pregameStartTime) > 0.500f) {
                animating = true;
                sound.play(4);
                initPieces();
                animationStartTime = timer.totalSeconds;
                animationDuration = 0.8f;
                screen = GameState.PREGAME2;
            }
        }

        // draw() clears animating once the burst duration has passed, and the game then starts on
        // the next update.
        if (screen == GameState.PREGAME2 && !animating) {
            startGame();
        }
    }

    void update() {
        float maxSpeed = 7.0f;
        if (!gameStarted) {
            updateStartup();
        }

        // Keeps frameSeconds from including the time taken by startup once the game starts
        // running.
        if (!gameStarted) timer.reset();
        timer.update();
        if (showFps) updateFps();
        updatePregame();

        // All game logic, including the queued pause actions, waits while the spec is dirty or an
        // animation runs.
        if (!board.spec.dirty && !animating) {
            pauseHandler.processQueue();

            if (screen == GameState.GAME) {

                if (fallingBlock.landed) {
                    fallingBlock.landed = false;
                    fallingBlock.lockPiece();
                    // Locking the piece can start an animation; the rest of this frame's logic is
                    // then skipped.
                    if (animating) return;
                }

                board.spec.speedFactor = timer.totalSeconds - gameStartTime;

                // The scroll slows as the stack grows. With 24 tiles, width 6 and 12 rows, x = 4
                // and 1.8^-4 * 4 ≈ 0.38 rows per second. The exponent is capped at 7.
                int tilesInGrid = board.countTiles();
                float density = (float) tilesInGrid / board.spec.width;
                float gridRowNormal = 12.0f / board.spec.height;
                float currentSpeedFactor = density * gridRowNormal;
                float speedFactorX = (currentSpeedFactor > maxSpeed) ? maxSpeed : currentSpeedFactor;

                float baseSpeed = MathUtil.pow(1.8f, -speedFactorX) * fallSpeed;
                board.spec.progress += baseSpeed * timer.frameSeconds;
                // The upper limit of 1.99 allows at most one row shift per frame.
                board.spec.progress = (Float) MathUtil.clampComparable(0.0f, board.spec.progress, 1.99f);

                int totalCells = board.spec.width * board.spec.height;
                int rowAboveBottom = (board.spec.height - board.findFirstFilledRow());
                float halfHeight = board.spec.height * 0.5f;
                float densityThreshold = totalCells / 4;

                // When the highest filled row is in the lower half and at most a quarter of the
                // cells are filled, the next shift is forced at once; a 6 by 12 board has a limit
                // of 72 / 4 = 18 tiles.
                if (rowAboveBottom <= halfHeight
                        && tilesInGrid <= densityThreshold
                        && board.spec.progress < 1.0f)
                    board.spec.progress += 1.0f;
                if (board.spec.progress >= 1.0f) {
                    // A shift that fails ends the game instead of using up the progress.
                    if (board.shiftRows())
                        board.spec.progress -= 1.0f;
                    else
                        endGame();
                }

                board.spec.scaleProgress(cellHeight);
                float deltaTime = timer.frameSeconds;
                // For one frame after a spawn, fall() gets zero time, so the
                // piece does not jump by a stale frame time.
                if (fallingBlock.justSpawned) {
                    fallingBlock.justSpawned = false;
                    deltaTime = 0.0f;
                }
                // Runs after scaleProgress, so the block falls against this frame's scroll offset.
                fallingBlock.fall(deltaTime);

            }
        }
    }

    /**
     * Sets every finished view to its cell. Moving views that are settled aim at the cell named by
     * their own column and row and start with a vertical speed set by their distance from the
     * middle row; moving views that are not settled are thrown with alternating horizontal
     * direction.
     */
    void initFalling() {
        int offsetSign = 1;

        for (int x = 0; x < board.spec.width; ++x) {
            for (int y = 0; y < board.spec.height; ++y) {
                if (board.views[y][x].finished) {
                    board.views[y][x].x = cellX(x, true);
                    board.views[y][x].y = cellY(y, true);
                    if (board.views[y][x].moving) {
                        if (board.views[y][x].settled) {
                            int column = board.views[y][x].column;
                            int row = board.views[y][x].row;
                            board.views[y][x].targetX = cellX(column, true);
                            board.views[y][x].targetY = cellY(row, true);
                            board.views[y][x].velocityX = 0.0f;
                            // height / 2 is integer division, so with 9 rows, row 0 starts at -4 *
                            // swayAmplitude and row 8 at +4 * swayAmplitude.
                            board.views[y][x].velocityY = swayAmplitude * (y - board.spec.height / 2);
                        } else {
                            offsetSign *= -1;
                            board.views[y][x].velocityX = offsetSign * bounceWidth * (board.rng.nextFloat() + 0.5f);
                            board.views[y][x].velocityY = -1.5f * bounceHeight * (board.rng.nextFloat() + 0.5f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every filled cell as a flying, unsettled piece and every empty cell as unfinished.
     * During the burst, drawFallingPieces therefore draws nothing and drawAnimatedPieces throws
     * every piece.
     */
    void initPieces() {
        int offsetSign = 1;

        for (int x = 0; x < board.spec.width; ++x) {
            for (int y = 0; y < board.spec.height; ++y) {
                if (!board.isFilled(x, y)) {
                    board.views[y][x].finished = false;
                } else {
                    board.views[y][x].finished = true;
                    board.views[y][x].index = board.tiles[y][x].index;
                    board.views[y][x].x = cellX(x, true);
                    board.views[y][x].y = cellY(y, true);
                    board.views[y][x].settled = false;
                    board.views[y][x].moving = true;
                    offsetSign *= -1;
                    board.views[y][x].velocityX = offsetSign * bounceWidth * (board.rng.nextFloat() + 0.5f);
                    // The vertical speed is -1.5 * bounceHeight times (nextFloat() + 0.5); a
                    // 612-pixel board gives -1193.4 times that factor.
                    board.views[y][x].velocityY = -1.5f * bounceHeight * (board.rng.nextFloat() + 0.5f);
                }
            }
        }
    }

    void onHome() {
        showMenu();
    }

    /**
     * menuStartTime is recorded for resumeGame's clock shift, and the pending entry is refreshed
     * so it reflects the game at the moment it was left.
     */
    void showMenu() {
        screen = GameState.MENU;
        menuStartTime = timer.totalSeconds;
        saveProgress();
        fallingBlock.setRow(0);
    }

    boolean isMenu() {
        return screen == GameState.MENU;
    }
}
