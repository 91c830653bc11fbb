package peltatec.colorfall2v;

import com.google.android.gms.ads.a_2;

// Ad listener that passes its callback on to the game activity
class GameAdListener extends a_2 {
    final GameActivity activity;

    GameAdListener(GameActivity owner) {
        activity = owner;
    }

    /**
     * Overrides the base listener's c callback, which here only triggers a game reset.
     */
    @Override
    public void c() {
        activity.onGameReset();
    }
}
