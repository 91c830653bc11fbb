// Stand-in for the ad library's interstitial, written for this project: it fetches and shows
// nothing. loadAd marks an ad as loaded; show consumes it and reports it closed at once.
package com.google.android.gms.ads;

public class InterstitialAd {
    private AdListener listener = null;
    private boolean loaded = false;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // The real ad reports closing only after the user dismisses it.
        if (listener != null) listener.onAdClosed();
    }
}
