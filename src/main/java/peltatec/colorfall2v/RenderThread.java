/*
 * Game loop thread that, while running, updates and then draws the game once per pass onto the
 * view's surface. Update, draw, resize and the running flag are all guarded by the holder's lock,
 * while touch events are only queued into pauseHandler for the game to handle. The screen-size
 * statics and string table are set before GameView2 is constructed.
 */
package peltatec.colorfall2v;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

class RenderThread extends Thread {
	private volatile boolean running = false; private SurfaceHolder holder;
	GameView view = null; GameView2 game = null;
	RenderThread(GameView view, SurfaceHolder sh, int width, int height) {
		this.view = view; this.holder = sh;
		StringTable.load(GameView2.context, R.raw.all_langs);
		GameView2.screenWidth = width; GameView2.screenHeight = height; this.game = new GameView2();
	}
	void onSizeChanged(int width, int height) {
		synchronized(this.holder) {
			// Only a real size change triggers layout, effect setup and the prune.
			if((GameView2.screenWidth != width) || (GameView2.screenHeight != height)) {
				GameView2.screenWidth = width; GameView2.screenHeight = height;
				if(this.game != null) { this.game.layout(); this.game.setupEffects(); this.game.pauseHandler.prune(false); }
			}
		}
	}
	void onTouch(MotionEvent e) {
		int x, y, action = e.getAction();
		x = (int) e.getX(); y = (int) e.getY();
		if((action == MotionEvent.ACTION_DOWN) && (this.game != null)) this.game.pauseHandler.enqueueDown(x, y);
		if((action == MotionEvent.ACTION_MOVE) && (this.game != null)) this.game.pauseHandler.enqueueMove(x, y);
		if(((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) && (this.game != null)) this.game.pauseHandler.enqueueUp(x, y);
	}
	void setRunning(boolean n) {
		synchronized(this.holder) { this.running = n; }
	}
	@Override
	public void run() {
		while(this.running){
			Canvas canvas;
			// With no valid surface the loop keeps spinning without waiting.
			if(this.holder != null) {
				Surface surf = this.holder.getSurface();
				if( (surf != null) && surf.isValid() && (this.game != null) ) {
					canvas = null;
					// Update runs under the lock before a canvas is locked.
					synchronized(this.holder) {
						this.game.update();
					}
					// A drawing exception is printed and the loop goes on; the canvas is posted
					// only if one was obtained.
					try {
						canvas = this.holder.lockCanvas();
						synchronized(this.holder) {
							if(canvas != null) this.game.draw(canvas);
						}
					}
					catch(Exception e) { e.printStackTrace(); }
					finally {
						if(canvas != null) this.holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
