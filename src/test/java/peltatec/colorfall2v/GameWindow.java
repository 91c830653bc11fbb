/*
 * Stands in for the window system under Robolectric. start() builds a GameActivity, whose
 * SurfaceView gets a Holder through SurfaceShadow, then lays the view out and calls surfaceCreated
 * and surfaceChanged as a device would. Each frame, the render thread draws into the holder's
 * drawing bitmap and posts it, which copies it to posted and counts it. Tests wait on that count,
 * or on any condition, by idling the main looper between checks. SoundShadow appends each sound
 * played to the shared list.
 */
package peltatec.colorfall2v;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The window system's part, for the tests and the play example: a surface that can be drawn on,
 * touches, Back, focus, restarts and the frames drawn. Sounds played are kept by name.
 */
class GameWindow {
    /**
     * The wait bound in milliseconds, from the system property wait.bound, or 180000 when that is
     * unset.
     */
    static final long BOUND_MS = Long.getLong("wait.bound", 180000);
    /**
     * Static because Robolectric creates the shadows, and synchronized because sounds are added
     * while tests read the list; tests clear it themselves.
     */
    static final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());

    ActivityController<GameActivity> controller;
    GameActivity activity;
    Holder holder;
    int width, height;

    GameWindow(int width, int height) {
        this.width = width;
        this.height = height;
        start();
    }

    void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // As a device does for the app's target SDK: Canvas then refuses the clip ops that SDK drops.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
                ReflectionHelpers.ClassParameter.from(int.class, activity.getApplicationInfo().targetSdkVersion));
        // The cast holds only while SurfaceShadow is installed by the test's Config.
        holder = (Holder) activity.view.getHolder();
        activity.view.layout(0, 0, width, height);
        // The bitmaps exist before surfaceCreated is called, so a canvas can be locked as soon as
        // the callbacks return.
        holder.resize(width, height);
        for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceCreated(holder);
        for (SurfaceHolder.Callback callback : holder.callbacks)
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
    }

    GameView2 game() {
        RenderThread thread = activity.view.renderThread;
        return thread == null ? null : thread.game;
    }

    void size(int w, int h) {
        width = w;
        height = h;
        activity.view.layout(0, 0, w, h);
        holder.resize(w, h);
        // A size change only calls surfaceChanged; the surface itself is kept.
        for (SurfaceHolder.Callback callback : holder.callbacks)
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.view.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a control's left part, centre or right part, and waits until the game has handled it. */
    void press(Tile tile, Alignment part) {
        // LEFT and RIGHT tap two pixels in from the edge: a tile from 100 to 200 is tapped at 102,
        // 198 or 150.
        int x = part == Alignment.LEFT ? tile.left + 2 : part == Alignment.RIGHT ? tile.right - 2 : (tile.left + tile.right) / 2;
        press(x, (tile.top + tile.bottom) / 2);
    }

    void press(int x, int y) {
        tap(x, y);
        waitFrames(3);
    }

    void back() {
        activity.onBackPressed();
    }

    void unfocus() {
        // Loss of window focus goes through the decor view, as it would on a device.
        activity.getWindow().getDecorView().dispatchWindowFocusChanged(false);
    }

    /** Pause, stop and destroy as the system does (the surface goes with the window), then start anew. */
    void restart() {
        // Pausing first lets the activity save the game. The surface is destroyed before stop and
        // destroy, and then start() builds a new activity, view and holder.
        controller.pause();
        for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceDestroyed(holder);
        controller.stop().destroy();
        start();
    }

    void stop() {
        // Leaves the activity running and only reports the surface gone.
        for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceDestroyed(holder);
    }

    /** Runs the main looper until the condition holds; fails after a generous bound. */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + BOUND_MS;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs what the render thread posted to the activity's handler.
            // The condition is then checked on this thread, and the loop sleeps 5 ms between
            // rounds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            SystemClock.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until a frame drawn after this call has been posted. */
    void waitFrames(int count) {
        // The target counts from the frames posted so far: with 40 posted, a count of 3 waits for
        // the 43rd.
        int target = holder.frames + count;
        waitFor("frames", () -> holder.frames >= target);
    }

    Bitmap frame() {
        // This is the lock that unlockCanvasAndPost holds, so the copy never sees a half-copied
        // frame.
        synchronized (holder) {
            return holder.posted.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    void shot(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A surface holder whose canvas draws into a bitmap; the posted frame is kept. */
    static class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<Callback>();
        Bitmap drawing, posted;
        /**
         * volatile because the render thread counts frames under the holder's lock while
         * waitFrames reads them without it.
         */
        volatile int frames = 0;
        /**
         * A surface that always reports itself valid.
         */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        synchronized void resize(int w, int h) {
            // Both bitmaps are replaced together under the lock, so a post never sees one resized
            // without the other.
            drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            posted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        /**
         * Each lock wraps the same drawing bitmap, so what the last frame drew is still there.
         */
        @Override public synchronized Canvas lockCanvas() { return new Canvas(drawing); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, drawing.getWidth(), drawing.getHeight()); }
        @Override public Surface getSurface() { return surface; }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // A canvas locked before a resize has the old size; that frame is counted but not
            // copied into posted.
            if (canvas.getWidth() == posted.getWidth() && canvas.getHeight() == posted.getHeight())
                new Canvas(posted).drawBitmap(drawing, 0, 0, null);
            frames++;
        }
    }

    /** Gives every SurfaceView the drawable holder above. */
    @Implements(SurfaceView.class)
    public static class SurfaceShadow extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Keeps the name of each sound played, with its volume. */
    @Implements(SoundPool.class)
    public static class SoundShadow extends ShadowSoundPool {
        private final Map<Integer, String> names = new HashMap<Integer, String>();

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            // The pool id is mapped to the resource's entry name.
            names.put(id, RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId));
            return id;
        }

        @Implementation
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int player) {
            // Records the name with the left volume as a whole percent, so 0.5 gives "newgame 50";
            // the right volume is not recorded.
            sounds.add(names.get(soundId) + " " + MathUtil.round(left * 100));
            return super._play(soundId, left, right, priority, loop, rate, player);
        }
    }
}
