package peltatec.colorfall2v;

// Runnable that forwards to the game activity's reset handler
class GameResetRunnable implements Runnable {
    final GameActivity activity;

    GameResetRunnable(GameActivity owner) {
        activity = owner;
    }

    /**
     * Ends in the same onGameReset that GameAdListener calls.
     */
    @Override
    public void run() {
        activity.onGameReset();
    }
}
