/*
 * Slider over an integer range whose value is read as a fraction: the value is rounded, then
 * divided by 100, so 40 reads as 0.4, and setFraction goes the other way. getPixelWidth scales
 * cellPadding by it: padding 50 at 0.4 gives 20.
 */
package peltatec.colorfall2v;

class PercentLabel extends SliderWidget {
	final GameView2 game;
	float getValue() { return 0.01f*MathUtil.round(this.value); }
	PercentLabel(GameView2 game, TextStyle style, int min, int max, int value){
		this.game = game; setup(style, min, max, value);
	}
	void setFraction(float percentage){
	    this.setValue(100*percentage);
	}
	void setup(TextStyle style, int min, int max, int value){
	    // Placed right of the menu button, so that button must be built first.
	    this.setIntLabel(32, style, 4); int left = game.menu.menuButton.getRight() + 1, right = game.rightMargin - left + 1;
	    this.setBounds(left, game.topY, right, game.marginY); this.setDrawMode(DrawMode.BG3D, GameView2.whiteColor, DrawMode.TRANS, null);
	    this.setRange(min, max); this.setValue(value);
	}
	int getPixelWidth(){ return MathUtil.round(game.cellPadding*getValue()); }
}
