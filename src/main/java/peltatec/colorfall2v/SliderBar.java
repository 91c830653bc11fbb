/*
 * Tile button whose width is split into left, center and right parts. Once setSegments has run, it
 * draws an outline chevron in each side part before the text; getHitPart and sideOf map a touch to
 * a part. A disabled bar ignores every hit test except containsAlways.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;

class SliderBar extends Tile {
	private boolean laidOut, enabled; private int leftWidth, centerWidth, rightWidth; private float strokeWidth;
	SliderBar(){ this.laidOut = false; this.enabled = true; }
	void setSegments(float left, float right){
	    // Width 100 with .25 and .25 gives left 25, right 25, center 50; center never goes below
	    // 0.
	    this.leftWidth = MathUtil.round(this.width*left); this.rightWidth = MathUtil.round(this.width*right);
	    this.centerWidth = this.width - this.leftWidth - this.rightWidth; this.centerWidth = MathUtil.max(this.centerWidth, 0); this.laidOut = true;
	}
	/**
	 * Each setup clears laidOut, so setSegments must be called again afterwards for the arrows to
	 * show.
	 */
	void setup(int textId, TextStyle style) { this.laidOut = false; this.enabled = true; this.strokeWidth = GameView2.strokeScale; this.showNumber(textId, style); }
	void setupStyled(int textId, TextStyle style, DrawMode backMode, ColorPaint backColor){
		this.setup(textId, style); this.setModeAndPalette(backMode, backColor);
	}
	SliderBar(int textId, TextStyle style, DrawMode backMode, ColorPaint backColor){
		this.setupStyled(textId, style, backMode, backColor);
	}
	@Override
	void draw(Canvas canvas){
		int x, y, x0, y0, x1, y1; super.drawBackground(canvas);
		if(this.laidOut){
			this.textStyle.save(); this.textStyle.setFill(false); this.textStyle.setStrokeWidth(this.strokeWidth);
		    // The left chevron points left: its tip is at left+1 on the middle row and its open
		    // end at left+leftWidth.
		    x = this.left + this.leftWidth; y0 = this.top + 1; y1 = this.bottom - 1; y = (y0 + y1) / 2; x0 = this.left + 1;
		    // The right chevron mirrors it, tip at right-1.
		    ColorPaint.drawPolyline(canvas, textStyle, x, y0, x0, y, x, y1); x0 = this.right - this.rightWidth; x1 = this.right - 1;
		    ColorPaint.drawPolyline(canvas, textStyle, x0, y0, x1, y, x0, y1);
		    this.textStyle.restore();
		}
		super.drawText(canvas);
	}
	void setupText(String text, TextStyle style) { this.laidOut = false; this.enabled = true; this.strokeWidth = GameView2.strokeScale; this.showText(text, style); }
	void setEnabled(boolean flag){ this.enabled = flag; }
	/**
	 * A disabled bar reports no hit.
	 */
	@Override boolean contains(int x, int y) { if(! this.enabled) return false; else return super.contains(x, y); }
	boolean containsAlways(int x, int y) { return super.contains(x, y); }
	int sideOf(int x, int y){
	    if( (! this.enabled) ||
	        (! MathUtil.inRange(this.left, x, this.right)) ||
	        (! MathUtil.inRange(this.top, y, this.bottom)) ) return 0;
	    // The exact midpoint counts as the left half; 0 means outside or disabled.
	    if(x <= (this.left + this.right)/2) return -1; else return 1;
	}
	boolean isEnabled(){ return this.enabled; }
	Alignment getHitPart(int x, int y) {
    	Alignment sel; int x0, x1;
	    if(! this.enabled) sel = Alignment.NONE;
	    else if( MathUtil.inRange(this.left, x, this.right) && MathUtil.inRange(this.top, y, this.bottom) )
	    {
	        // With left 0, leftWidth 25 and centerWidth 50: x0 is 24 and x1 is 74, so 0 to 24 is
	        // LEFT, 25 to 74 CENTER, the rest RIGHT.
	        x0 = this.left + this.leftWidth - 1; x1 = x0 + this.centerWidth;
	        if( MathUtil.inRange(this.left, x, x0) ) sel = Alignment.LEFT;
	        else if( MathUtil.inRange(x0 + 1, x, x1) ) sel = Alignment.CENTER;
	        else sel = Alignment.RIGHT;
	    } else sel = Alignment.NONE;
	    return sel;
	}
}
