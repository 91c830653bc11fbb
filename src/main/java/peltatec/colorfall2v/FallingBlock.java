package peltatec.colorfall2v;

import android.graphics.Canvas;

class FallingBlock {
	final GameView2 game;
	private IntPoint cell;
	private int left, bottom;
	private int cellX, cellY;
	private int top;
	private float pixelX, pixelY;
	float gapRatio, minFallRate;
	int blockHeight;
	boolean landed, justSpawned;
	ColorPaint paint;
	
	FallingBlock(GameView2 game) {
		this.game = game; cellX = 0; cellY = 0; cell = new IntPoint(0, 0); landed = false; justSpawned = false;
	}
	void updateCell() {
		// Update the pixel edges
		this.left = ((int)this.pixelX); this.bottom = ((int)this.pixelY);
		// bottom is the block's bottom pixel row, so top is its top pixel row, e.g. bottom 10
		// with blockHeight 3 gives top 8.
		this.top = this.bottom - this.blockHeight + 1;
	}
	// Vertical movement with landing detection (y increases downward)
	void fall(float speed){
	    // The step per call scales with the larger of the gap ratio and the minimum rate, the
	    // board height ratio, speed and the speed slider's current value, so a faster slider
	    // setting means larger jumps.
	    float s = MathUtil.maxFloat(this.minFallRate, this.gapRatio); float vy = (s/game.board.spec.height)*game.boardHeight*speed*game.menu.speedSlider.getValue();
	    this.pixelY += vy; this.updateCell(); this.cellX = game.columnAt(this.left, false); this.cellY = game.rowAt(this.bottom, false);
	    // inBounds is checked before isFilled so the lookup is only made for in-range cells; going
	    // past the last row also counts as landing.
	    if(this.cellY >= game.board.spec.height || (game.board.inBounds(this.cellX, this.cellY) && game.board.isFilled(this.cellX, this.cellY))){
	        // Snaps the block so its top sits at the top of the row above the blocking cell;
	        // pixelY stays the bottom pixel, hence + blockHeight - 1.
	        this.pixelY = game.cellY(this.cellY - 1, true) + this.blockHeight - 1; this.updateCell(); this.landed = true;
	    }
	}
	// Force snap to a specific row
	void setRow(int r){ this.cellY = r; this.pixelX = game.cellX(this.cellX, true); this.pixelY = game.cellY(this.cellY, true); this.updateCell(); }
	// Place the block at the given cell
	void setCell(int c, int r){ this.cellX = c; this.cellY = r; this.pixelX = game.cellX(this.cellX, true); this.pixelY = game.cellY(this.cellY, true); this.updateCell(); }
	// Draw highlight frame (if dockable) and hanging piece
	void draw(Canvas canvas){
	    // Nothing is drawn while the board is marked dirty.
	    if(game.board.spec.dirty){ return; }
	    this.cellX = game.columnAt(this.left, true); this.cellY = game.rowAt(this.bottom, true); final int level = game.board.spec.cleared;
	    if(! ((game.screen == GameState.GAME) || (game.screen == GameState.MENU)) ){ return; }
	    // The landing frame needs a non-zero stage and a target from findLanding, which is written
	    // into this.cell.
	    if((GameView2.gameState.stage != 0) && game.board.findLanding(this.cellX, this.cellY, level, this.cell)){
	        // At least 1 px, else 5% of cell width: 40 px cells give inset 2 and a 4 px stroke.
	        int inset = MathUtil.max(1, MathUtil.round(0.05f*game.cellWidth));
	        // save/restore keeps these stroke settings out of the cell loop below, which reuses
	        // the same paint.
	        this.paint.save(); this.paint.setFill(false); this.paint.setStrokeWidth(2*inset); this.paint.setAntiAlias(false);
	        int px = game.cellX(this.cell.column, true), py = game.cellY(this.cell.row, true);
	        canvas.drawRect(px + 1 + inset, py + 1 + inset, px + game.cellWidth - 1 - inset, py + game.cellHeight - 1 - inset, this.paint.getPaint());
	        this.paint.restore();
	    }
	    // The menu screen shows only the landing frame.
	    if(game.screen != GameState.GAME){ return; }
	    for(int ry = 0; ry < game.board.spec.height; ry++)
	        for(int cx = 0; cx < game.board.spec.width; cx++){
	            if(game.board.getGroup(cx, ry) == 0) continue;
	            if(game.board.isFilled(cx, ry)) continue;
	            if(this.cellX == cx && this.cellY == ry) continue;
	            int px = game.cellX(cx, true), py = game.cellY(ry, true);
	            canvas.drawRect(px, py, px + game.cellWidth, py + game.cellHeight, this.paint.getPaint());
	        }
	    game.pieceRenderer.draw(canvas, level, this.left, this.top, game.cellWidth, game.cellHeight, game.pieceSize, false);
	    // The paint for the next frame is chosen here, so it must already be set before the first
	    // draw.
	    game.board.zeroGroups(); this.paint = GameView2.pieceColors[game.board.spec.cleared];
	}
	// Try to move the block to cell (c, y); returns false once it has come to rest
	boolean tryPlace(int c, int y, boolean live, boolean setCell) {
	    // The target row is never above the current row; the block cannot move up.
	    boolean r = true; if(y < this.bottom) y = this.bottom;
	    int ox = game.columnAt(this.left, true), oy = game.rowAt(this.bottom, true);
	    // The unused part of the current cell, capped just under one cell and minus 1, never below
	    // 0: cellHeight 40 with a 10 px offset gives 29.
	    int lfy = game.cellY(oy, true); float maxLift = MathUtil.maxFloat(MathUtil.minFloat(game.cellHeight - (this.pixelY - lfy), .999f*game.cellHeight) - 1, 0);
	    int rx = game.columnAt(c, true), ry = game.rowAt(y, true); game.board.setAge(ox, oy, 1); int wave = 1; do wave++; while(game.board.spreadPath(wave));
		// The fallback order is below, above, left, right for a live same-level cell, otherwise
		// only above; if none is free with non-zero age, return true and leave the block
		// unchanged.
		if(game.board.isFilled(rx, ry)) { // target cell taken: try a free neighbour instead
			if(live) {
				if(game.board.getLevel(rx, ry) == game.board.spec.cleared) {
					ry++;
					if( (ry >= game.board.spec.height) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) {
						// Two steps up: back past the original row to the one above it.
						ry--; ry--;
						if( (ry < 0) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) {
							ry++; rx--;
							if( (rx < 0) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) {
								rx++; rx++;
								if( (rx >= game.board.spec.width) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) {
									return r;
								}
							}
						}
					}
				}
				else {
					ry--;
					if( (ry < 0) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) return r;
				}
			}
			else {
				ry--;
				if( (ry < 0) || (game.board.isFilled(rx, ry)) || (game.board.getAge(rx, ry) == 0)) return r;
			}
		}
	    // A cell with age 0 is never a placement target.
	    boolean ok = (game.board.getAge(rx, ry) != 0);
	    if(ok) { // fill the color if not already filled and surrounded
	    	// Each trace is first called with false as its last flag and only repeated with
	    	// true when that first call succeeds.
	    	if(setCell) { game.board.markGroup(rx, ry); } else if(game.board.traceStraightLegs(rx, ry, true, false)) game.board.traceStraightLegs(rx, ry, true, true); else if(game.board.traceStraightLegs(rx, ry, false, false)) game.board.traceStraightLegs(rx, ry, false, true); else ok = false;
	    }
	    // zeroAges runs whether or not the placement succeeded.
	    game.board.zeroAges(); if(ok) { // place piece if color was filled
	        this.pixelX = game.cellX(rx, true); this.pixelY = game.cellY(ry, true) + this.blockHeight - 1; this.updateCell();
	        if(live){
	            // Docked on the bottom row, on anything below, or next to a same-level cell left,
	            // right or above.
	            boolean docked; if(ry == (game.board.spec.height - 1)) docked = true;
	            else if(game.board.isOccupied(rx, ry + 1)) docked = true;
	            else if(game.board.isOccupied(rx - 1, ry) && (game.board.getLevel(rx - 1, ry) == game.board.spec.cleared)) docked = true;
	            else if(game.board.isOccupied(rx + 1, ry) && (game.board.getLevel(rx + 1, ry) == game.board.spec.cleared)) docked = true;
	            else if(game.board.isOccupied(rx, ry - 1) && (game.board.getLevel(rx, ry - 1) == game.board.spec.cleared)) docked = true;
	            else docked = false;
	            // In autoPlay the edge columns also count the cell on the opposite edge as a
	            // neighbour.
	            if(game.board.spec.autoPlay){
	                if(rx == 0){ if(game.board.isOccupied(game.board.spec.width - 1, ry) && (game.board.getLevel(game.board.spec.width - 1, ry) == game.board.spec.cleared)) docked = true; }
	                else if(rx == (game.board.spec.width - 1)){ if(game.board.isOccupied(0, ry) && (game.board.getLevel(0, ry) == game.board.spec.cleared)) docked = true; }
	            }
	            // The return value is false once the block has docked.
	            r = !docked;
	        } else {
	            // Outside live mode, only the bottom row or an occupied cell below stops the
	            // block.
	            r = !((ry >= (game.board.spec.height - 1)) || game.board.isOccupied(rx, ry + 1));
	        }
	        // A block still moving is raised by maxLift so it keeps part of its offset within the
	        // cell.
	        if(r){ this.pixelY -= maxLift; this.updateCell(); }
	    }
	    return r;
	}
	// Pick the next piece and put it at the top row; returns true if its cell is free
	boolean spawn(){
	    boolean spawned = false; game.board.spec.cleared = game.board.timer.getCount(); this.cellX = game.board.pickColumn(game.board.spec.height/2);
	    float dw = (float) game.board.countGaps(); this.gapRatio = dw/game.board.spec.width; this.cellY = 0; this.setCell(this.cellX, this.cellY);
	    int cx = game.columnAt(this.left, true), cy = game.rowAt(this.bottom, true);
	    // Spawning succeeds only if the top cell is free; a false result leads lockPiece to end
	    // the game.
	    if(!game.board.isFilled(cx, cy)){ spawned = true; this.justSpawned = true; }
	    return spawned;
	}
	// Add the piece to the board and spawn the next one
	void lockPiece(){
	    // The cell is written before clearGroup so the claim sees the locked piece.
	    this.cellX = game.columnAt(this.left, true); this.cellY = game.rowAt(this.bottom, true); game.board.setCell(this.cellX, this.cellY, true, game.board.spec.cleared);
	    int p = game.board.clearGroup(this.cellX, this.cellY, game.board.spec.lines, GameView2.leftFlags[game.board.spec.remaining]);
	    // A positive claim adds to level, plays sound 4 and starts the falling animation;
	    // otherwise sound 5 plays.
	    if(p > 0){
	        game.sound.play(4); game.board.spec.level += p; game.animating = true; game.initFalling(); game.animationStartTime = game.timer.totalSeconds;
	    } else game.sound.play(5);
	    if(!this.spawn()) game.endGame();
	}
}
