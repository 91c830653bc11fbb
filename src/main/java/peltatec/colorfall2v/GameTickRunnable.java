package peltatec.colorfall2v;

// Runnable that has the game activity show a loaded ad
class GameTickRunnable implements Runnable {
    final GameActivity activity;

    GameTickRunnable(GameActivity owner) {
        activity = owner;
    }

    /**
     * Keeps no state besides the activity, so one instance can be posted again and again.
     */
    @Override
    public void run() {
        activity.showAd();
    }
}
