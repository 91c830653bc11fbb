/*
 * Surface view that owns the render thread. surfaceCreated starts a new thread sized to the view,
 * surfaceChanged passes new sizes on, touch events are forwarded to it, and surfaceDestroyed stops
 * it and waits for it to end. Losing window focus calls the game's onHome.
 */
package peltatec.colorfall2v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
	RenderThread renderThread = null;
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Every event, of any action, first blocks the calling thread for 16 ms.
		boolean touched = false; MathUtil.sleep(16);
		if((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE) || (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
			touched = true;
			if(this.renderThread != null){
				this.renderThread.onTouch(e);
			}
		}
		// True only for down, move, up and cancel, whether or not a thread existed to receive
		// them.
		return touched;
	}
	GameView(Context context){
		super(context); SurfaceHolder holder = this.getHolder(); holder.addCallback(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if( (! hasFocus) && (this.renderThread != null) && (this.renderThread.game != null) ) this.renderThread.game.onHome();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(this.renderThread != null) this.renderThread.onSizeChanged(width, height);
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		int x, y; x = this.getWidth(); y = this.getHeight();
		this.renderThread = new RenderThread(this, this.getHolder(), x, y); this.renderThread.setRunning(true); this.renderThread.start();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    boolean retry = true; if(this.renderThread != null) this.renderThread.setRunning(false);
		// join is retried after each interruption until the thread has actually ended; only then
		// is the reference dropped.
		while(retry){
			try { if(this.renderThread != null) this.renderThread.join(); retry = false; }
			catch(InterruptedException e) { e.printStackTrace(); }
		}
		this.renderThread = null;
	}
}
