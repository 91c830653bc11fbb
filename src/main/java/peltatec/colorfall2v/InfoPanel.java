package peltatec.colorfall2v;

import android.graphics.Canvas;

/**
 * Each slot holds a contiguous run of global selector indexes; GameView2.buttonCounts gives the
 * size of each run.
 */
class InfoPanel {
	final GameView2 game;
	private SelectorGrid[] slots;
	private final int slotCount; private int currentSlot; ValueSelector rootPanel; ValueLabel speedLabel; PercentLabel percentLabel;
	InfoPanel(GameView2 game, int[][] indexes, TextStyle style, ColorPaint backColor, int[] modes, TextStyle backStyle) {
		this.game = game; this.rootPanel = null; this.speedLabel = null; this.percentLabel = null; this.slotCount = GameView2.buttonCounts.length; this.slots = null; this.currentSlot = 0;
		this.slots = new SelectorGrid[this.slotCount]; int start = 0;
		for(int i = 0; i < this.slotCount; i++) {
			// With buttonCounts {3, 2}, slot 0 holds indexes 0..2 and slot 1 holds 3..4.
			int stop = start + GameView2.buttonCounts[i] - 1; this.slots[i] = new SelectorGrid(indexes, start, stop, style, backColor, modes, backStyle); start = stop + 1;
		}
		layoutSlots(); this.currentSlot = 0;
	}
	private void layoutSlots() {
		int left = game.leftMargin + 1, top = game.topPanelBottom + 1, xpad = game.leftPad, ypad = game.sidePadHeight;
		for(int i = 0; i < this.slotCount; i++){
			float jitter = GameView2.jitterAmounts[i], fall = GameView2.dropTimings[i], drift = GameView2.shakeAmounts[i], logical = GameView2.cornerScales[i]; this.slots[i].layout(left, top, xpad, ypad, logical, jitter, fall, drift);
		}
		// Runs after every slot is laid out; reload repeats the layout and therefore this split as
		// well.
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
	/**
	 * Indexes past the last slot map to slot 0.
	 */
	int slotOf(int globalIndex){
		int last = -1;
		for(int i = 0; i < this.slotCount; i++){ last += GameView2.buttonCounts[i]; if(globalIndex <= last) return i; }
		return 0;
	}
	void buildView(){
		if(this.rootPanel == null) this.rootPanel = new ValueSelector(GameView2.sizeIndexes, GameView2.scorePaint, DrawMode.BG3D, GameView2.whiteColor); else this.rootPanel.setValues(GameView2.sizeIndexes, GameView2.scorePaint, DrawMode.BG3D, GameView2.whiteColor);
		// The root panel shows the slot number starting at 1.
		rootPanel.setNumberCount(1); this.rootPanel.setNumber(0, this.currentSlot + 1); int centerX = game.panelLeft + (game.panelWidth/2); this.rootPanel.setCenteredBounds(centerX, 2, game.topY, game.marginY); this.setArrowState(false);
		slotView(5).setNumberCount(2); this.slotView(5).setSeparator("x"); this.slotView(5).setNumbers(GameView2.levelSizes[GameView2.gameState.level]); this.slotView(5).setPrefix((GameView2.gameState.stage == 0) ? null : "*");
		slotView(3).setIndex(game.board.spec.remaining); slotView(4).setPrefix((GameView2.gameState.theme == 0) ? null : "*");
		slotView(6).setNumberCount(1); slotView(6).setNumber(0, GameView2.gameState.getVolumePercent());
		slotView(2).setNumberCount(1); this.setScore(game.board.spec.lines); slotView(1).setNumberCount(1); this.setDifficulty(game.board.spec.combo);
		slotView(10).setNumberCount(2); this.slotView(10).setSeparator("-"); this.setLevel(GameView2.gameState.difficulty);
		slotView(11).setNumberCount(2); this.slotView(11).setSeparator("-"); this.setLines(GameView2.gameState.tileSize);
		// When the labels are rebuilt, their enabled state carries over.
		if(this.percentLabel == null) this.percentLabel = new PercentLabel(game, GameView2.scorePaint, 0, 80, 0); else { boolean old = this.percentLabel.isEnabled(); this.percentLabel.setup(GameView2.scorePaint, 0, 80, 0); this.percentLabel.setEnabled(old); }
		if(this.speedLabel == null) this.speedLabel = new ValueLabel(game, GameView2.scorePaint, 0.25f); else { boolean old = this.speedLabel.isEnabled(); this.speedLabel.setup(GameView2.scorePaint, 0.25f); this.speedLabel.setEnabled(old); }
		// The speed label is set on the log scale from dropSpeed, and the percent label from the
		// spawnRate fraction.
		speedLabel.applyScale(game.board.spec.dropSpeed); this.percentLabel.setFraction(game.board.spec.spawnRate);
	}
	void draw(Canvas canvas){ this.slots[this.currentSlot].draw(canvas, true); }
	void reload(TextStyle style, ColorPaint backColor, TextStyle backStyle) {
		int i; for(i = 0; i < this.slotCount; i++) this.slots[i].updateStyles(style, backColor, backStyle); this.layoutSlots();
	}
	void setArrowState(boolean pressed) {
		// When frozen, index 2 is used while pressed, otherwise 0; when not frozen, 0 is used if
		// started, else 1.
		ValueSelector sb = slotView(0); if(game.board.spec.frozen) { if(pressed) sb.setIndex(2); else sb.setIndex(0); }
		else if(game.board.spec.started) sb.setIndex(0); else sb.setIndex(1);
	}
	boolean hitTest(int globalIndex, int x, int y) {
		// Only selectors in the visible slot can be hit.
		int slotIndex = slotOf(globalIndex); int innerIndex = localIndex(globalIndex); if(this.currentSlot != slotIndex) return false;
		return slots[slotIndex].selectorAt(innerIndex).contains(x, y);
	}
	boolean pressArrow(Alignment side){
		ValueSelector sb = slotView(0); int start = sb.getIndex();
		if(game.board.spec.frozen) { if(side == Alignment.LEFT) sb.setIndex(2); if(side == Alignment.RIGHT) sb.setIndex(0); }
		else { if(side == Alignment.LEFT) sb.setIndex(1); if(side == Alignment.RIGHT) sb.setIndex(0); }
		// True only when the arrow's index actually changed.
		return (start != sb.getIndex());
	}
	/**
	 * After the last slot, wraps back to slot 0.
	 */
	int nextSlot(){ int ns = currentSlot + 1; return setCurrentSlot((ns < slotCount) ? ns : 0); }
	/**
	 * With buttonCounts {3, 2}, global 4 gives local 1; out-of-range indexes give 0.
	 */
	int localIndex(int globalIndex){
		int start = 0; int stop; int localIndex = 0;
		for(int i = 0; i < this.slotCount; i++){
			stop = start + GameView2.buttonCounts[i] - 1; if(globalIndex <= stop){ localIndex = globalIndex - start; break; } start = stop + 1;
		}
		return localIndex;
	}
	int getCurrentSlot() { return this.currentSlot; }
	ValueSelector slotView(int globalIndex){
		int slotIndex = slotOf(globalIndex); int innerIndex = localIndex(globalIndex); return slots[slotIndex].selectorAt(innerIndex);
	}
	/**
	 * Values of slotCount and above wrap; every change rebuilds the view.
	 */
	int setCurrentSlot(int slot) { this.currentSlot = slot % slotCount; this.buildView(); return this.currentSlot; }
	/**
	 * Shown as two 1-based parts: difficulty 7 gives 3-2.
	 */
	void setLevel(int difficulty){ int n2 = difficulty/3 + 1, n3 = (difficulty % 3) + 1; slotView(10).setNumber(0, n2); this.slotView(10).setNumber(1, n3); }
	/**
	 * 0 shows 0-0; otherwise two parts, e.g. 5 gives 3-1 and 2 gives 1-2.
	 */
	void setLines(int tileSize) { int line = (tileSize == 0) ? 0 : (tileSize-1)/2+1, col = (tileSize == 0) ? 0 : (tileSize-1)%2+1; slotView(11).setNumber(0, line); this.slotView(11).setNumber(1, col); }
	/**
	 * Kept within 2..11; the clamped value is returned.
	 */
	int setDifficulty(int number){ int newv = MathUtil.clamp(2, number, 11); slotView(1).setNumber(0, newv); return newv; }
	/**
	 * Kept within 2..8.
	 */
	int setScore(int number) { int newv = MathUtil.clamp(2, number, 8); slotView(2).setNumber(0, newv); return newv; }
}
