package peltatec.colorfall2v;

// Runnable that has the game activity load an ad
class GameResetRunnable implements Runnable {
    final GameActivity activity;

    GameResetRunnable(GameActivity owner) {
        activity = owner;
    }

    /**
     * Ends in the same loadAd that GameAdListener calls when an ad closes.
     */
    @Override
    public void run() {
        activity.loadAd();
    }
}
