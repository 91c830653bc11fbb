/*
 * Holds a grid of tile records, sized once for the largest board, and runs matching, falling and
 * path tracing on the part that a loaded Board spec covers. load copies the spec's cells in, and
 * saveToSpec writes fill and level back. clearGroup marks a connected group of one level ring by
 * ring in each tile's kind field. If the group is large enough it records in views where the other
 * cells go, empties the group and can drop the remaining cells down. spreadPath grows a step count
 * in the age field through empty cells, and markGroup or traceStraightLegs walk it back, setting
 * group; dropColumns, shiftRows and applyThreshold put random levels into cells.
 */
package peltatec.colorfall2v;

/**
 * Work with the game grid.
 * - Initialize the grid
 * - Start moving shapes
 * - Flood fill
 * - Apply gravity
 * - Spawn random shapes
 * - Load configs
 */

class GameBoard {
    /**
     * Indexed [row][column], the reverse of the (px, py) order the methods take. Each record holds
     * fill (finished), level (index), the clearGroup mark (kind), the spreadPath step (age) and
     * the trace mark (group).
     */
    ScoreRecord[][] tiles;
    /**
     * Per-cell output of updateViews, in the same [row][column] layout, filled during clearGroup
     * before the marked cells are emptied.
     */
    MoveRecord[][] views;
    /**
     * Null until load, yet nearly every method reads its width and height, so load must come
     * first; only the top-left width × height corner of the grids is used.
     */
    Board spec;
    RandomSource rng;
    LevelTimer timer;
    private int maxCols;
    private int maxRows;
    /**
     * Scratch space for pickColumn, one entry per possible column.
     */
    private int[] columnHeights;

    GameBoard(int maxWidth, int maxHeight) {
        spec = null;
        rng = new RandomSource();
        // load later sets its level from spec.combo.
        timer = new LevelTimer(11, 0, 0.0f);
        maxCols = maxWidth;
        maxRows = maxHeight;
        columnHeights = new int[maxCols];
        int a;
        int b;
        // Every cell gets its own record here, so the methods below only change fields and never
        // allocate.
        tiles = new ScoreRecord[maxRows][maxCols];
        views = new MoveRecord[maxRows][maxCols];
        for (a = 0; a < maxRows; a++) {
            for (b = 0; b < maxCols; b++) {
                tiles[a][b] = new ScoreRecord();
                views[a][b] = new MoveRecord();
            }
        }
    }

    /**
     * Fills views from the kind marks while they are still present. A filled unmarked cell is
     * settled and a marked one is moving. With settle, each column is walked bottom-up, and every
     * cell's target row is its own row plus the number of marked cells below it. For example,
     * marks at rows 7 and 6 of an 8-row column send row 5 to row 7, and any cell with such an
     * offset is also flagged moving.
     */
    private void updateViews(boolean settle) {
        int a;
        int b;
        for (a = 0; a < spec.width; a++) {
            for (b = 0; b < spec.height; b++) {
                if (!isFilled(a, b)) {
                    views[b][a].finished = false;
                } else {
                    views[b][a].finished = true;
                    views[b][a].index = tiles[b][a].index;
                    boolean kept = getKind(a, b) == 0;
                    views[b][a].settled = kept;
                    views[b][a].moving = !kept;
                }
            }
        }
        if (settle) {
            // count of removed cells below, i.e. how far each cell falls
            int addr = 0;
            for (a = 0; a < spec.width; a++) {
                for (b = spec.height - 1; b >= 0; b--) {
                    views[b][a].column = a;
                    views[b][a].row = b + addr;
                    if (addr > 0) {
                        views[b][a].moving = true;
                    }
                    if (getKind(a, b) != 0) {
                        addr++;
                    }
                }
                // Reset per column, since a cell only falls into gaps in its own column.
                addr = 0;
            }
        }
    }

    /**
     * Adds one neighbour to the group being grown: it must be in bounds, filled, of the given
     * level and not yet marked. In autoPlay the column wraps once, so -1 becomes width-1 and width
     * becomes 0; rows never wrap.
     */
    private boolean claimCell(int px, int py, int kind, int level) {
        boolean result = false;
        if (spec.autoPlay) {
            if (px < 0) {
                px += spec.width;
            }
            if (px >= spec.width) {
                px -= spec.width;
            }
        }
        if (inBounds(px, py)) {
            if (isFilled(px, py)) {
                if (getLevel(px, py) == level) {
                    if (getKind(px, py) == 0) {
                        setKind(px, py, kind);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Path counterpart of claimCell: only an empty, in-bounds cell with age 0, meaning unvisited,
     * takes the new age.
     */
    private boolean fillEmpty(int px, int py, int kind) {
        boolean result = false;
        if (inBounds(px, py)) {
            if (!isFilled(px, py)) {
                if (getAge(px, py) == 0) {
                    setAge(px, py, kind);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Grows the group by one ring: every cell marked kind-1 tries its four neighbours with kind.
     * Cells marked during this same scan carry kind, not kind-1, so they spread only on the next
     * call, and each mark stays one more than the step distance from the start. Returns false once
     * nothing was added.
     */
    private boolean propagateMatch(int kind, int level) {
        int px;
        int py;
        boolean result = false;
        int target = kind - 1;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                if (getKind(px, py) == target) {
                    if (claimCell(px - 1, py, kind, level)) {
                        result = true;
                    }
                    if (claimCell(px + 1, py, kind, level)) {
                        result = true;
                    }
                    if (claimCell(px, py - 1, kind, level)) {
                        result = true;
                    }
                    if (claimCell(px, py + 1, kind, level)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private void clearCell(int px, int py) {
        setCell(px, py, false, 0);
    }

    private int countMarked() {
        int px;
        int py;
        int result = 0;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                if (getKind(px, py) != 0) {
                    result++;
                }
            }
        }
        return result;
    }

    private int getKind(int px, int py) {
        return tiles[py][px].kind;
    }

    /**
     * Empties every marked cell; setCell also zeroes kind and age.
     */
    private void clearKinds() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                if (getKind(px, py) != 0) {
                    clearCell(px, py);
                }
            }
        }
    }

    /**
     * Drops the marks but keeps fill and level.
     */
    private void resetKinds() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                setKind(px, py, 0);
            }
        }
    }

    private void clearAll() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                clearCell(px, py);
            }
        }
    }

    /**
     * Drawn from rng.nextBoundedInt with spec.combo as the bound, the same value applyThreshold
     * compares levels against.
     */
    private int randomLevel() {
        return rng.nextBoundedInt(spec.combo);
    }

    /**
     * Returns the column with the lowest stack, where every column counts as at least baseHeight
     * tall (clamped to 0..height). A column's height runs from its topmost filled cell to the
     * bottom, gaps included.
     */
    int pickColumn(int baseHeight) {
        int a;
        int b;
        int bh;
        int i;
        int j;
        int k;
        bh = MathUtil.clamp(0, baseHeight, spec.height);
        int best_h = spec.height;
        //find each column height
        for (a = 0; a < spec.width; a++) {
            j = 0;
            while (j < spec.height && !isFilled(a, j)) {
                j++;
            }
            columnHeights[a] = spec.height - j;
            //at least the base height
            columnHeights[a] = MathUtil.max(columnHeights[a], bh);
            best_h = MathUtil.min(columnHeights[a], best_h);
        }
        //scan from the middle toward both sides
        k = spec.width / 2;
        // Candidates alternate around the middle. Width 7 gives b = 3 and the order 3, 3, 2, 4, 1,
        // 5, 0, 6, with out-of-range ones skipped. So every column from 0 to width-1 is tried, and
        // the lowest column nearest the centre wins, the left one on ties.
        b = k;
        for (a = 0; a <= b; a++) {
            for (i = -1; i <= 1; i += 2) {
                k = i * a + b;
                if (MathUtil.inRange(0, k, spec.width - 1)) {
                    if (columnHeights[k] == best_h) {
                        return k;
                    }
                }
            }
        }
        // Reached only when no column matched, as with width 0; k then holds the last candidate
        // tried.
        return k;
    }

    /**
     * Calls propagateMatch with 2, 3, and so on until it adds nothing, so the whole 4-connected
     * group of the start cell's level ends up marked. An empty start cell changes nothing and
     * returns 0.
     */
    int clearGroup(int px, int py, int minimum, boolean settle) {
        int result = 0;
        if (isFilled(px, py)) {
            int new_level = getLevel(px, py);
            // Mark 1 is the start; claimCell skips marked cells, so it is never claimed again.
            setKind(px, py, 1);
            int step = 1;
            do {
                step++;
            } while (propagateMatch(step, new_level));
            // countMarked counts marked cells, so this is the group size. Groups smaller than
            // minimum are unmarked and report 0; with minimum 1 or less, a single cell clears.
            if ((result = countMarked()) >= minimum) {
                // Views are built before clearKinds so they still see the marks.
                updateViews(settle);
                clearKinds();
                if (settle) {
                    settleColumns();
                }
            } else {
                resetKinds();
                result = 0;
            }
        }
        return result;
    }

    /**
     * setCell also wipes kind and age, so no old marks survive a load.
     */
    void loadFromSpec() {
        int py;
        int px;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                setCell(px, py, spec.isFilled(px, py), spec.getColor(px, py));
            }
        }
    }

    /**
     * Replaces the board. Each column gets a stack from a random start row (minimum plus
     * nextBoundedInt(amount + 1)) down to the bottom, with a random level in each cell. A start
     * row at or past height leaves that column empty.
     */
    void dropColumns(int minimum, int amount) {
        int px;
        int py;
        clearAll();
        for (px = 0; px < spec.width; px++) {
            py = rng.nextBoundedInt(amount + 1) + minimum;
            while (py < spec.height) {
                setCell(px, py, true, randomLevel());
                py++;
            }
        }
    }

    void setAge(int px, int py, int turn) {
        tiles[py][px].age = turn;
    }

    /**
     * Every write through here clears the clearGroup and path marks (kind, age) but leaves group
     * as it was.
     */
    void setCell(int px, int py, boolean filled, int level) {
        tiles[py][px].finished = filled;
        tiles[py][px].index = level;
        tiles[py][px].kind = 0;
        tiles[py][px].age = 0;
    }

    /**
     * Scans rows from py downward and columns left to right for a filled cell of the given level,
     * and puts in dest the first free spot next to it. The spot above is tried first, but only for
     * rows below py; then the left neighbour, then the right. A side cell counts only if it is
     * empty and rests on the bottom row or on a filled cell. Returns false and leaves dest
     * untouched if no spot exists.
     */
    boolean findLanding(int px, int py, int level, IntPoint dest) {
        int scan;
        int i;
        boolean result = true;
        final int final_col = spec.width - 1;
        final int final_row = spec.height - 1;
        //down
        for (scan = py; scan <= final_row; scan++) {
            for (i = 0; i <= final_col; i++) {
                if (isFilled(i, scan) && (getLevel(i, scan) == level)) {
                    if ((scan > py) && !isFilled(i, scan - 1)) {
                        dest.column = i;
                        dest.row = scan - 1;
                        return result;
                    }
                    if ((i > 0)  && !isFilled(i - 1, scan) &&
                            (scan == final_row || isFilled(i - 1, scan + 1))) {
                        dest.column = i - 1;
                        dest.row = scan;
                        return result;
                    }
                    if ((i < final_col) && !isFilled(i + 1, scan) &&
                            (scan == final_row || isFilled(i + 1, scan + 1))) {
                        dest.column = i + 1;
                        dest.row = scan;
                        return result;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks back from (px, py) along ages that drop by one, as markGroup does, but in at most
     * three straight legs. With diag the legs go north, sideways, north; without it they go
     * sideways, north, sideways. Returns true when the age count reaches 0. Cells are marked group
     * 1 only when color is set, so a call can also test a path without marking it.
     */
    boolean traceStraightLegs(int px, int py, boolean diag, boolean color) {
        int ptr;
        boolean result = true;
        ptr = getAge(px, py);
        if (color) {
            setGroup(px, py, 1);
        }
        if (diag) {
            //north
            while (--ptr > 0) {
                if (inBounds(px, py - 1) && (getAge(px, py - 1) == ptr)) {
                    py--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
            //west or east
            ptr++;
            // The ptr++ just above undoes the pre-decrement that used up the age not found. For
            // example, from age 4 north reaches 3 and misses 2, leaving ptr at 2, and the next leg
            // retries 2 sideways.
            while (--ptr > 0) {
                if (inBounds(px - 1, py) && (getAge(px - 1, py) == ptr)) {
                    px--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                if (inBounds(px + 1, py) && (getAge(px + 1, py) == ptr)) {
                    px++;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
            //north
            ptr++;
            while (--ptr > 0) {
                if (inBounds(px, py - 1) && (getAge(px, py - 1) == ptr)) {
                    py--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
        } else {
            //west or east
            while (--ptr > 0) {
                if (inBounds(px - 1, py) && (getAge(px - 1, py) == ptr)) {
                    px--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                if (inBounds(px + 1, py) && (getAge(px + 1, py) == ptr)) {
                    px++;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
            //north
            ptr++;
            while (--ptr > 0) {
                if (inBounds(px, py - 1) && (getAge(px, py - 1) == ptr)) {
                    py--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
            //west or east
            ptr++;
            while (--ptr > 0) {
                if (inBounds(px - 1, py) && (getAge(px - 1, py) == ptr)) {
                    px--;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                if (inBounds(px + 1, py) && (getAge(px + 1, py) == ptr)) {
                    px++;
                    if (color) {
                        setGroup(px, py, 1);
                    }
                    continue;
                }
                break;
            }
            if (ptr == 0) {
                return result;
            }
        }
        // A leg broke before age 0, so the trail could not be followed back within the allowed
        // legs.
        return false;
    }

    /**
     * Accepts the board only if it fits the preallocated grids. It then reseeds rng, sets timer
     * from combo with bias 0.2 and copies the cells in.
     */
    boolean load(Board aSpec) {
        boolean result = false;
        spec = aSpec;
        if ((spec.width <= maxCols) && (spec.height <= maxRows)) {
            result = true;
            rng.reseed();
            timer.setLevel(spec.combo, 0.2f);
            loadFromSpec();
        }
        return result;
    }

    /**
     * Copies fill and level from the grid back into spec, the reverse of loadFromSpec.
     */
    void saveToSpec() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                spec.setCell(px, py, isFilled(px, py),
                        getLevel(px, py));
            }
        }
    }

    /**
     * Traces a path back from (px, py) by stepping to a neighbour whose age is one less, marking
     * group 1 on each cell. Steps are tried up, left, right, which reverses the down, left and
     * right spread of spreadPath. The loop ends when the age counter reaches 0, even if some
     * step found no neighbour.
     */
    void markGroup(int px, int py) {
        int ptr;
        ptr = getAge(px, py);
        setGroup(px, py, 1);
        while (--ptr > 0) {
            if (inBounds(px, py - 1) && (getAge(px, py - 1) == ptr)) {
                py--;
                setGroup(px, py, 1);
                continue;
            }
            if (inBounds(px - 1, py) && (getAge(px - 1, py) == ptr)) {
                px--;
                setGroup(px, py, 1);
                continue;
            }
            if (inBounds(px + 1, py) && (getAge(px + 1, py) == ptr)) {
                px++;
                setGroup(px, py, 1);
                continue;
            }
        }
    }

    /**
     * Extends the age field by one step: each cell with age kind-1 gives age kind to empty,
     * unvisited neighbours to the left, to the right and below, never above. Cells reached in this
     * scan hold kind, so they spread only on the next call. Repeating with kind one higher until
     * the call returns false gives each reached empty cell its step count. Leftover ages block
     * cells, hence zeroAges.
     */
    boolean spreadPath(int kind) {
        int px;
        int py;
        boolean result = false;
        int level = kind - 1;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                if (getAge(px, py) == level) {
                    if (fillEmpty(px - 1, py, kind)) {
                        result = true;
                    }
                    if (fillEmpty(px + 1, py, kind)) {
                        result = true;
                    }
                    if (fillEmpty(px, py + 1, kind)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums, per column, the empty cells above its topmost filled cell; empty cells lower down are
     * not counted. A column with a first tile at row 2 adds 2, and an empty column adds height.
     */
    int countGaps() {
        int col;
        int row;
        int result = 0;
        for (col = 0; col < spec.width; col++) {
            row = 0;
            while (row < spec.height && !isFilled(col, row)) {
                row++;
                result++;
            }
        }
        return result;
    }

    int getLevel(int px, int py) {
        return tiles[py][px].index;
    }

    int countTiles() {
        int px;
        int py;
        int result = 0;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                if (isFilled(px, py)) {
                    result++;
                }
            }
        }
        return result;
    }

    int getAge(int px, int py) {
        return tiles[py][px].age;
    }

    /**
     * Returns the first row that holds a filled cell; the last row is never tested, so a board
     * with nothing above it gives height-1.
     */
    int findFirstFilledRow() {
        int py;
        int px;
        for (py = 0; py < spec.height - 1; py++) {
            for (px = 0; px < spec.width; px++) {
                if (isFilled(px, py)) {
                    break;
                }
            }
            // px stops short of width only when the inner loop broke on a filled cell.
            if (px < spec.width) {
                break;
            }
        }
        return py;
    }

    /**
     * Tests against spec, not against the grid size.
     */
    boolean inBounds(int px, int py) {
        return MathUtil.inRange(0, px, spec.width - 1) && MathUtil.inRange(0, py, spec.height - 1);
    }

    /**
     * Gives every filled cell whose level is combo or higher a new random level.
     */
    void applyThreshold() {
        int px;
        int py;
        for (px = 0; px < spec.width; px++) {
            for (py = 0; py < spec.height; py++) {
                if (isFilled(px, py)) {
                    if (getLevel(px, py) >= spec.combo) {
                        setCell(px, py, true, randomLevel());
                    }
                }
            }
        }
    }

    boolean isFilled(int px, int py) {
        return tiles[py][px].finished;
    }

    /**
     * Drops every filled cell to the lowest empty row of its column. Rows are taken bottom-up from
     * height-2, so lower cells land first. Each cell is cleared before the search, so the search
     * stops at its own row at the latest. For example, a 4-row column filled at rows 0 and 2 ends
     * up filled at rows 2 and 3.
     */
    void settleColumns() {
        int px;
        int py;
        int dest_row;
        int level;
        for (px = 0; px < spec.width; px++) {
            for (py = spec.height - 2; py >= 0; py--) {
                if (isFilled(px, py)) {
                    level = getLevel(px, py);
                    clearCell(px, py);
                    dest_row = spec.height - 1;
                    while (isFilled(px, dest_row)) {
                        dest_row--;
                    }
                    setCell(px, dest_row, true, level);
                }
            }
        }
    }

    /**
     * Like isFilled, but returns false outside the spec instead of reading the grid.
     */
    boolean isOccupied(int px, int py) {
        return inBounds(px, py) && (isFilled(px, py));
    }

    int getGroup(int px, int py) {
        return tiles[py][px].group;
    }

    /**
     * Only when row 0 holds no tile, moves every row up one, fills the bottom row with random
     * levels and returns true.
     */
    boolean shiftRows() {
        int px;
        int py;
        boolean result = false;
        if (findFirstFilledRow() > 0) {
            result = true;
            for (px = 0; px < spec.width; px++) {
                // py rises, so row py+1 is read before it is overwritten.
                for (py = 0; py < spec.height - 1; py++) {
                    setCell(px, py, isFilled(px, py + 1),
                            getLevel(px, py + 1));
                }
            }
            py = spec.height - 1;
            for (px = 0; px < spec.width; px++) {
                setCell(px, py, true, randomLevel());
            }
        }
        return result;
    }

    /**
     * Resets age, not kind, on every cell. spreadPath relies on age 0 as the unvisited mark.
     */
    void zeroAges() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                setAge(px, py, 0);
            }
        }
    }

    private void setKind(int px, int py, int kind) {
        tiles[py][px].kind = kind;
    }

    /**
     * Clears the group marks that markGroup and traceStraightLegs leave.
     */
    void zeroGroups() {
        int px;
        int py;
        for (py = 0; py < spec.height; py++) {
            for (px = 0; px < spec.width; px++) {
                setGroup(px, py, 0);
            }
        }
    }

    private void setGroup(int px, int py, int group) {
        tiles[py][px].group = group;
    }
}
