package peltatec.colorfall2v;

import com.google.android.gms.ads.AdListener;

// Ad listener that passes its ad-closed callback on to the game activity
class GameAdListener extends AdListener {
    final GameActivity activity;

    GameAdListener(GameActivity owner) {
        activity = owner;
    }

    /**
     * Overrides the base listener's ad-closed callback, which here only loads the next ad.
     */
    @Override
    public void onAdClosed() {
        activity.loadAd();
    }
}
