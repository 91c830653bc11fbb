/*
 * Serializable game grid whose cells each hold a filled flag and a color index, plus play settings
 * and counters kept alongside it. Cells are stored as [row][column] while every accessor takes (x,
 * y), so x is the column and y the row. loadLayout rebuilds the grid from text rows.
 */
package peltatec.colorfall2v;

import java.io.Serializable;

class Board implements Serializable {
	int width, height; private SaveRecord[][] cells; boolean autoPlay; int remaining, combo, cleared, lines, level; float progress;
    int scoreDelta; volatile boolean dirty; boolean frozen, started; float dropSpeed, spawnRate, speedFactor;
	Board(int width, int height) {
	    // Starting values: combo and lines begin at 2 and the board begins started and not frozen.
	    this.autoPlay = true; this.remaining = 0; this.combo = 2; this.lines = 2; this.cleared = 0; this.progress = 0;
	    this.scoreDelta = 0; this.dirty = false; this.frozen = false; this.started = true; this.level = 0;
	    this.speedFactor = 0.0f; this.dropSpeed = .25f; this.spawnRate = .400f;
		int w, h; this.width = width; this.height = height;
		this.cells = new SaveRecord[this.height][this.width];
		for(h = 0; h < height; h++)
			for(w = 0; w < width; w++)
				this.cells[h][w] = new SaveRecord();
	}
    int scaleProgress(int score){ // scoreDelta = progress * score
        this.scoreDelta = (int) (this.progress*score); return this.scoreDelta;
    }
	int getColor(int x, int y) { return this.cells[y][x].index; }
	void clearCells(){
		int x, y;
		for(y = 0; y < this.height; y++)
			for(x = 0; x < this.width; x++)
				clearCell(x, y);
	}
	void setCell(int x, int y, boolean full, int index) {
		this.cells[y][x].finished = full; this.cells[y][x].index = index;
	}
	void loadLayout(String[] lines) {
		clearCells(); int x, y;
	    // Rows are bottom-aligned: with height 10 and 3 strings, string 0 goes to row 7 and string
	    // 2 to row 9. Longer strings are cut to the width, and surplus strings beyond the height
	    // are ignored.
	    int yn = MathUtil.min(this.height, lines.length);
	    for(y = 0; y < yn; y++) {
	        String arr = lines[y]; int xn = MathUtil.min(this.width, lines[y].length());
	        for(x = 0; x < xn; x++) {
	            int c = arr.charAt(x); boolean isSet = true;
	            // A space leaves the cell unfilled; any other character is filled with index char
	            // minus '0', so '3' stores 3.
	            if(c == ' ') isSet = false; c -= '0';
	            setCell(x, this.height + y - yn, isSet, c);
	        }
	    }
	}
	boolean isFilled(int x, int y) { return this.cells[y][x].finished; }
	/**
	 * A cleared cell is unfilled with index 0.
	 */
	void clearCell(int x, int y) { this.setCell(x, y, false, 0); }
}
