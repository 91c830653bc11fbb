package peltatec.colorfall2v;

// Runnable that forwards to the game activity's tick handler
class GameTickRunnable implements Runnable {
    final GameActivity activity;

    GameTickRunnable(GameActivity owner) {
        activity = owner;
    }

    /**
     * Keeps no state besides the activity, so one instance can be posted for every tick.
     */
    @Override
    public void run() {
        activity.onGameTick();
    }
}
