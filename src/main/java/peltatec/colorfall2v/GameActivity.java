/*
 * Builds the game view and keeps what the render thread calls back into: a main-thread Handler,
 * the tick and reset runnables, and the interstitial. The render thread reports startup and the
 * menu's first page through onStartupDone and onMenuShown, which post to that handler. onPause
 * saves the render thread's current game and keeps it, and onDestroy releases that kept game's
 * sound.
 */
package peltatec.colorfall2v;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.InterstitialAd;

/** The start: shows the game view and keeps the interstitial ad. */
public class GameActivity extends Activity {
    static GameActivity instance = null;

    GameView view = null;
    InterstitialAd interstitial = null;
    private Handler handler = null;
    private GameTickRunnable tick = null;
    /** The game saved at the last pause; its surface may be gone by onDestroy. */
    private GameView2 pausedGame = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GameView2.context = this;
        // The handler is created in onCreate, so the runnables posted to it run on the main
        // thread.
        handler = new Handler();
        tick = new GameTickRunnable(this);
        interstitial = new InterstitialAd();
        interstitial.setAdListener(new GameAdListener(this));
        view = new GameView(this);
        setContentView(view);
    }

    /** Called on the render thread once the saved state and the menu are in place. */
    void onStartupDone() {
        handler.post(new GameResetRunnable(this));
    }

    /** Called on the render thread when the menu opens on its first page. */
    void onMenuShown() {
        handler.post(tick);
    }

    void loadAd() {
        interstitial.loadAd();
    }

    void showAd() {
        if (interstitial.isLoaded()) interstitial.show();
    }

    private GameView2 game() {
        RenderThread thread = view.renderThread;
        return (thread == null) ? null : thread.game;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedGame = game();
        if (pausedGame != null) pausedGame.saveAll();
    }

    @Override
    public void onBackPressed() {
        GameView2 game = game();
        // With no game yet, or with the menu showing, Back closes as usual; during play it goes
        // through onHome instead.
        if (game == null || game.isMenu()) super.onBackPressed();
        else game.onHome();
    }

    @Override
    protected void onDestroy() {
        if (pausedGame != null) pausedGame.sound.release();
        super.onDestroy();
    }
}
