/*
 * Buffers touch events from enqueueDown, enqueueMove and enqueueUp, then replays them in order in
 * processQueue, sending each to the records view, the menu sliders or the falling block depending
 * on the game's current screen. The enabled flag gates DOWN and MOVE events both when they are
 * queued and when they are handled. disable() clears the flag and drops every queued event except
 * UPs, and the next processed UP sets it again, so a failed block placement ignores input until
 * the finger lifts.
 */
package peltatec.colorfall2v;

class PauseHandler {
    final GameView2 game;

    private TouchQueue queue;
    /**
     * Cleared only by disable() and set again only when processQueue handles an UP; UP events are
     * queued and handled whatever its value.
     */
    private boolean enabled;

    PauseHandler(GameView2 view) {
        this.game = view;
        this.queue = new TouchQueue(50);
        this.enabled = true;
    }

    /**
     * Sliders get MOVE events before the board: a move that drags either slider is consumed there,
     * and only otherwise, on the game screen, does it act as a fresh press through dispatchDown.
     * On the records screen every move goes to the stats view instead.
     */
    private void dispatchMove(int x, int y) {
        if (game.screen == GameState.RECORDS) {
            game.statsView.drag(x, y);
        } else if (game.menu.speedSlider.dragTo(x, y)) {
            game.board.spec.dropSpeed = game.menu.speedSlider.getValue();
        } else if (game.menu.wrapSlider.dragTo(x, y)) {
            // One wrap slider drives two values: the pixel width kept on the view and the spawn
            // rate on the board spec.
            game.wrapWidth = game.menu.wrapSlider.getPixelWidth();
            game.board.spec.spawnRate = game.menu.wrapSlider.getValue();
        } else if (game.screen == GameState.GAME) {
            dispatchDown(x, y);
        }
    }

    private void dispatchDown(int x, int y) {
        // Every press starts with both sliders switched off; startDrag is called again only on a
        // slider that pressAt reports as hit.
        this.game.menu.speedSlider.setEnabled(false);
        this.game.menu.wrapSlider.setEnabled(false);
        if (this.game.screen == GameState.RECORDS) {
            if (this.game.statsView.backButton.contains(x, y)) {
                this.game.sound.play(3);
                this.game.menu.setCurrentSlot(1);
                this.game.screen = GameState.MENU;
            } else {
                this.game.statsView.beginDrag(y);
            }
        } else if (this.game.screen == GameState.GAME) {
            // Touches on the board or anywhere below the top panel go to the falling block; the
            // rest go to the menu controls.
            if ((
                MathUtil.inRange(this.game.boardLeft, x, this.game.boardRight) &&
                MathUtil.inRange(this.game.boardTop, y, this.game.boardBottom)
            ) || y > this.game.topPanelBottom) {
                // A failed placement turns input off until the finger lifts and marks the block
                // landed; for example, with DOWN, MOVE, MOVE, UP queued, only the UP is left
                // behind.
                if (!this.game.fallingBlock.tryPlace(x, y, GameView2.rightFlags[this.game.board.spec.remaining], true)) {
                    disable();
                    this.game.fallingBlock.landed = true;
                }
            } else {
                this.game.onTouch(x, y);
                if (this.game.menu.speedSlider.pressAt(x, y)) {
                    this.game.menu.speedSlider.startDrag(x, y);
                }
                if (this.game.menu.wrapSlider.pressAt(x, y)) {
                    this.game.menu.wrapSlider.startDrag(x, y);
                }
            }
        } else if (this.game.screen == GameState.MENU) {
            this.game.onTouch(x, y);
            if (this.game.menu.speedSlider.pressAt(x, y)) {
                this.game.menu.speedSlider.startDrag(x, y);
            }
            if (this.game.menu.wrapSlider.pressAt(x, y)) {
                this.game.menu.wrapSlider.startDrag(x, y);
            }
        }
    }

    void disable() {
        enabled = false;
        prune(true);
    }

    void enqueueDown(int x, int y) {
        if (enabled) {
            // Presses are dropped while the spec is dirty or before the game has started.
            if (!this.game.board.spec.dirty && game.gameStarted) {
                TouchEvent event = new TouchEvent(TouchAction.DOWN, x, y);
                queue.add(event);
            }
        }
    }

    void prune(boolean retainLast) {
        if (!retainLast) {
            queue.clear();
        } else {
            // keep only the UP events so the handler can be re-enabled
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (queue.eventAt(i).action != TouchAction.UP) {
                    queue.removeAt(i);
                }
            }
        }
    }

    void processQueue() {
        while (!queue.isEmpty()) {
            final TouchEvent event = queue.first();
            // For example, a queue of MOVE, MOVE, MOVE, UP drops the first two and dispatches only
            // the third MOVE before the UP.
            if (queue.size() >= 2) {
                final TouchEvent next = queue.second();
                // collapse consecutive MOVE events, only the latest one is handled
                if (event.action == TouchAction.MOVE && next.action == TouchAction.MOVE) {
                    queue.removeFirst();
                    continue;
                }
            }
            // While disabled, DOWN and MOVE events still leave the queue but have no effect.
            if (enabled) {
                if (event.action == TouchAction.MOVE) {
                    dispatchMove(event.pointerX, event.pointerY);
                } else if (event.action == TouchAction.DOWN) {
                    dispatchDown(event.pointerX, event.pointerY);
                }
            }
            if (event.action == TouchAction.UP) {
                enabled = true;
            }
            // A DOWN that called disable() is pruned already; the UP behind it must stay queued.
            if (queue.first() == event) queue.removeFirst();
        }
    }

    void enqueueMove(int x, int y) {
        if (enabled) {
            if (!this.game.board.spec.dirty && game.gameStarted) {
                TouchEvent event = new TouchEvent(TouchAction.MOVE, x, y);
                queue.add(event);
            }
        }
    }

    void enqueueUp(int x, int y) {
        if (game.gameStarted) {
            // An UP arriving while the spec is dirty is swallowed and clears the flag, so no UP is
            // queued for that gesture and later presses pass the dirty check again.
            if (this.game.board.spec.dirty) {
                this.game.board.spec.dirty = false;
                return;
            }
            TouchEvent event = new TouchEvent(TouchAction.UP, x, y);
            queue.add(event);
        }
    }
}
