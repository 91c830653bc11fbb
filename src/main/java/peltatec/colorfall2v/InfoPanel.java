/*
 * Shows one page ("slot") of selector buttons at a time, picked by currentSlot. Buttons are
 * numbered globally across all slots; buttonCounts gives how many each slot holds, and slotOf with
 * localIndex turn a global number into a slot and a position inside it. buildView copies current
 * values from the board spec and the game state into the buttons, and builds the menu button and
 * the two sliders in the top bar. The menu button must exist before the sliders, whose setup reads
 * its edges.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

class InfoPanel {
	final GameView2 game;
	private SelectorGrid[] slots;
	private final int slotCount; private int currentSlot; ValueSelector menuButton; ValueLabel speedSlider; PercentLabel wrapSlider;
	InfoPanel(GameView2 game, int[][] indexes, TextStyle style, ColorPaint backColor, int[] modes, TextStyle backStyle) {
		// There is one slot per entry of buttonCounts.
		this.game = game; this.menuButton = null; this.speedSlider = null; this.wrapSlider = null; this.slotCount = GameView2.buttonCounts.length; this.slots = null; this.currentSlot = 0;
		this.slots = new SelectorGrid[this.slotCount]; int start = 0;
		for(int i = 0; i < this.slotCount; i++) {
			// Slots take consecutive global ranges: with counts {3, 4}, slot 0 covers 0 to 2 and
			// slot 1 covers 3 to 6.
			int stop = start + GameView2.buttonCounts[i] - 1; this.slots[i] = new SelectorGrid(indexes, start, stop, style, backColor, modes, backStyle); start = stop + 1;
		}
		layoutSlots(); this.currentSlot = 0;
	}
	private void layoutSlots() {
		int left = game.leftMargin + 1, top = game.topPanelBottom + 1, xpad = game.leftPad, ypad = game.sidePadHeight;
		for(int i = 0; i < this.slotCount; i++){
			float yFract = GameView2.topFractions[i], selectFract = GameView2.heightFractions[i], gapFract = GameView2.gapFractions[i], xFract = GameView2.widthFractions[i]; this.slots[i].layout(left, top, xpad, ypad, xFract, yFract, selectFract, gapFract);
		}
		// These nine global buttons get left and right segments each a quarter of their width,
		// with the rest as center.
		this.slotView(0).setSegments(.25f, .25f);
		this.slotView(5).setSegments(.25f, .25f);
		this.slotView(3).setSegments(.25f, .25f);
		this.slotView(4).setSegments(.25f, .25f);
		this.slotView(2).setSegments(.25f, .25f);
		this.slotView(1).setSegments(.25f, .25f);
		this.slotView(6).setSegments(.25f, .25f);
		this.slotView(10).setSegments(.25f, .25f);
		this.slotView(11).setSegments(.25f, .25f);
	}
	int slotOf(int globalIndex){
		int last = -1;
		// With counts {3, 4}, index 4 makes last 2 then 6 and returns slot 1; an index past the
		// total falls back to slot 0.
		for(int i = 0; i < this.slotCount; i++){ last += GameView2.buttonCounts[i]; if(globalIndex <= last) return i; }
		return 0;
	}
	void buildView(){
		// Created on the first build, then reused and only restyled.
		if(this.menuButton == null) this.menuButton = new ValueSelector(GameView2.sizeIndexes, GameView2.scorePaint, DrawMode.BG3D, GameView2.whiteColor); else this.menuButton.setValues(GameView2.sizeIndexes, GameView2.scorePaint, DrawMode.BG3D, GameView2.whiteColor);
		// The menu button shows the slot number starting at 1.
		menuButton.setNumberCount(1); this.menuButton.setNumber(0, this.currentSlot + 1); int centerX = game.panelLeft + (game.panelWidth/2); this.menuButton.setCenteredBounds(centerX, 2, game.topY, game.marginY); this.setGameButton(false);
		// The level size is shown as two numbers joined by "x", with a "*" prefix whenever the
		// stage is not 0.
		slotView(5).setNumberCount(2); this.slotView(5).setSeparator("x"); this.slotView(5).setNumbers(GameView2.levelSizes[GameView2.gameState.level]); this.slotView(5).setPrefix((GameView2.gameState.stage == 0) ? null : "*");
		slotView(3).setIndex(game.board.spec.remaining); slotView(4).setPrefix((GameView2.gameState.theme == 0) ? null : "*");
		slotView(6).setNumberCount(1); slotView(6).setNumber(0, GameView2.gameState.getVolumePercent());
		// Both setters clamp the value before it is shown.
		slotView(2).setNumberCount(1); this.setGroupSize(game.board.spec.lines); slotView(1).setNumberCount(1); this.setColours(game.board.spec.combo);
		slotView(10).setNumberCount(2); this.slotView(10).setSeparator("-"); this.setBlockStyle(GameView2.gameState.difficulty);
		slotView(11).setNumberCount(2); this.slotView(11).setSeparator("-"); this.setBackground(GameView2.gameState.tileSize);
		// The enabled flag is read before setup and put back after it, so a rebuild keeps whether
		// the slider was enabled.
		if(this.wrapSlider == null) this.wrapSlider = new PercentLabel(game, GameView2.scorePaint, 0, 80, 0); else { boolean old = this.wrapSlider.isEnabled(); this.wrapSlider.setup(GameView2.scorePaint, 0, 80, 0); this.wrapSlider.setEnabled(old); }
		if(this.speedSlider == null) this.speedSlider = new ValueLabel(game, GameView2.scorePaint, 0.25f); else { boolean old = this.speedSlider.isEnabled(); this.speedSlider.setup(GameView2.scorePaint, 0.25f); this.speedSlider.setEnabled(old); }
		// The speed slider is set on the log scale from dropSpeed, and the wrap slider from the
		// spawnRate fraction.
		speedSlider.applyScale(game.board.spec.dropSpeed); this.wrapSlider.setFraction(game.board.spec.spawnRate);
	}
	void draw(Canvas canvas){ this.slots[this.currentSlot].draw(canvas, true); }
	void reload(TextStyle style, ColorPaint backColor, TextStyle backStyle) {
		int i; for(i = 0; i < this.slotCount; i++) this.slots[i].updateStyles(style, backColor, backStyle); this.layoutSlots();
	}
	void setGameButton(boolean gameOver) {
		// When frozen, index 2 is used at game over, otherwise 0; when not frozen, 0 is used if
		// started, else 1.
		ValueSelector sb = slotView(0); if(game.board.spec.frozen) { if(gameOver) sb.setIndex(2); else sb.setIndex(0); }
		else if(game.board.spec.started) sb.setIndex(0); else sb.setIndex(1);
	}
	boolean hitTest(int globalIndex, int x, int y) {
		// Always false when the button belongs to a slot other than the one shown.
		int slotIndex = slotOf(globalIndex); int innerIndex = localIndex(globalIndex); if(this.currentSlot != slotIndex) return false;
		return slots[slotIndex].selectorAt(innerIndex).contains(x, y);
	}
	boolean pressArrow(Alignment side){
		// Frozen: left picks 2, right 0. Otherwise left picks 1, right 0. Pressing the side
		// already selected returns false.
		ValueSelector sb = slotView(0); int start = sb.getIndex();
		if(game.board.spec.frozen) { if(side == Alignment.LEFT) sb.setIndex(2); if(side == Alignment.RIGHT) sb.setIndex(0); }
		else { if(side == Alignment.LEFT) sb.setIndex(1); if(side == Alignment.RIGHT) sb.setIndex(0); }
		return (start != sb.getIndex());
	}
	/**
	 * Moves to the next slot and wraps to 0 after the last one.
	 */
	int nextSlot(){ int ns = currentSlot + 1; return setCurrentSlot((ns < slotCount) ? ns : 0); }
	int localIndex(int globalIndex){
		int start = 0; int stop; int localIndex = 0;
		for(int i = 0; i < this.slotCount; i++){
			// With counts {3, 4}, index 4 gives 4 minus 3 = 1; an index past the total gives 0.
			stop = start + GameView2.buttonCounts[i] - 1; if(globalIndex <= stop){ localIndex = globalIndex - start; break; } start = stop + 1;
		}
		return localIndex;
	}
	int getCurrentSlot() { return this.currentSlot; }
	ValueSelector slotView(int globalIndex){
		int slotIndex = slotOf(globalIndex); int innerIndex = localIndex(globalIndex); return slots[slotIndex].selectorAt(innerIndex);
	}
	/**
	 * Rebuilds the view, so every displayed value is refreshed on each switch.
	 */
	int setCurrentSlot(int slot) { this.currentSlot = slot % slotCount; this.buildView(); return this.currentSlot; }
	/**
	 * Shown as two 1-based parts: style 7 gives 3-2.
	 */
	void setBlockStyle(int style){ int n2 = style/3 + 1, n3 = (style % 3) + 1; slotView(10).setNumber(0, n2); this.slotView(10).setNumber(1, n3); }
	/**
	 * Theme 0 shows 0-0; higher themes go two per line, so theme 1 gives 1-1, 2 gives 1-2 and 4
	 * gives 2-2.
	 */
	void setBackground(int theme) { int line = (theme == 0) ? 0 : (theme-1)/2+1, col = (theme == 0) ? 0 : (theme-1)%2+1; slotView(11).setNumber(0, line); this.slotView(11).setNumber(1, col); }
	/**
	 * Values are kept within 2 to 11, so 14 shows and returns 11.
	 */
	int setColours(int number){ int newv = MathUtil.clamp(2, number, 11); slotView(1).setNumber(0, newv); return newv; }
	/**
	 * Same as setColours with an upper limit of 8.
	 */
	int setGroupSize(int number) { int newv = MathUtil.clamp(2, number, 8); slotView(2).setNumber(0, newv); return newv; }
}
