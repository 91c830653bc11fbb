/*
 * Slider whose internal value v, from -2 to 1, is an exponent: the shown value is base times 2^v,
 * so base 0.25 covers 0.0625 to 0.5. applyScale inverts this with log2(current/base), so 0.5 sets
 * v to 1.
 */
package peltatec.colorfall2v;

class ValueLabel extends SliderWidget {
	final GameView2 game;
	private float baseValue, currentValue; private StringBuilder textBuilder = new StringBuilder(16);
	float getValue() { return this.currentValue; }
	ValueLabel(GameView2 game, TextStyle style, float base){
		this.game = game; setup(style, base);
	}
	void applyScale(float currentValue) { // set internal value to fit displayed value to current scale
		this.setValue(MathUtil.ln(currentValue/this.baseValue)/MathUtil.ln(2.0f)); this.updateValue(); this.updateText();
	}
	void setup(TextStyle style, float base){
	    // Needs game.menu.menuButton to exist already; right is a width, not an x coordinate.
	    this.setLabel("1000", style, 0); int left = game.panelLeft, right = game.menu.menuButton.getLeft() - left;
	    this.setBounds(left, game.topY, right, game.marginY); this.setDrawMode(DrawMode.BG3D, GameView2.whiteColor, DrawMode.TRANS, null);
	    // Starts at v = 0, which shows the base value itself.
	    this.setRange(-2.0f, 1.0f); this.setValue(0.0f); this.baseValue = base; this.updateValue(); this.updateText();
	}
	@Override
	boolean dragTo(int x, int y){
	    // Shown value and text are recomputed only when the drag is accepted.
	    if(!super.dragTo(x, y)) return false; this.updateValue(); this.updateText(); return true;
	}
	void updateValue(){this.currentValue = this.baseValue*MathUtil.pow(2.0f, this.value);}
	void updateText(){this.textBuilder.setLength(0); this.textBuilder.append(ScoreEntry.toScore(this.currentValue)); super.setText(this.textBuilder.toString());}
}
