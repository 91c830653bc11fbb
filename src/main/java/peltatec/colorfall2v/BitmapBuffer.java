/*
 * Holds one off-screen RGB_565 bitmap and its background color; matches lets a caller skip
 * rebuilding when the requested size equals the current one.
 */
package peltatec.colorfall2v;

import android.graphics.Bitmap;

class BitmapBuffer {
	private int width, height; private ColorPaint background;
	Bitmap bitmap = null;
	/**
	 * The previous bitmap is recycled before the new one is created, so old references to it must
	 * not be drawn.
	 */
	void resize(int width, int height) { this.width = width; this.height = height; if(this.bitmap != null) this.bitmap.recycle(); this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565); }
	void resizeAndPaint(int width, int height, ColorPaint background) { this.resize(width, height); this.applyBackground(background); }
	/**
	 * Does nothing, not even storing the color, until resize has created a bitmap.
	 */
	void applyBackground(ColorPaint background) { if(this.bitmap != null) { this.background = background; this.bitmap.eraseColor(this.background.getColor()); } }
	boolean matches(int width, int height) { return (this.bitmap != null) && (width == this.width) && (height == this.height); }
}
