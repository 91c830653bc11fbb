package peltatec.colorfall2v;

class PauseHandler {
    final GameView2 game;

    private TouchQueue queue;
    private boolean enabled;

    PauseHandler(GameView2 view) {
        this.game = view;
        this.queue = new TouchQueue(50);
        this.enabled = true;
    }

    private void dispatchMove(int x, int y) {
        if (game.screen == Screen.RECORDS) {
            if (game.statsView.scroll(GameView2.gameState.scrollAnchor, y)) {
            }
        } else if (game.menu.firstSlider.dragTo(x, y)) {
            game.board.state.firstSliderValue = game.menu.firstSlider.getValue();
        } else if (game.menu.secondSlider.dragTo(x, y)) {
            game.shadowOffset = game.menu.secondSlider.getPosition();
            game.board.state.secondSliderValue = game.menu.secondSlider.getValue();
        } else if (game.screen == Screen.GAME) {
            // On the game screen, a drag that no slider claims is handled as a fresh tap at each
            // position.
            dispatchDown(x, y);
        }
    }

    private void dispatchDown(int x, int y) {
        // Any DOWN ends a slider drag; only dispatchMove continues one.
        this.game.menu.firstSlider.setDragging(false);
        this.game.menu.secondSlider.setDragging(false);
        if (this.game.screen == Screen.RECORDS) {
            if (this.game.statsView.backButton.contains(x, y)) {
                this.game.sound.play(3);
                this.game.menu.setPage(1);
                this.game.screen = Screen.MENU;
            } else {
                this.game.statsView.startScroll(y);
            }
        } else if (this.game.screen == Screen.GAME) {
            // Touches on the board or anywhere below the top panel go to the ball animator; the
            // rest go to the menu controls.
            if ((
                MathUtil.inRange(this.game.boardLeft, x, this.game.boardRight) &&
                MathUtil.inRange(this.game.boardTop, y, this.game.boardBottom)
            ) || y > this.game.topPanelBottom) {
                // A rejected touch blocks further DOWN and MOVE input until the finger is lifted.
                if (!this.game.ballAnimator.handleTouch(x, y, GameView2.rightFlags[this.game.board.state.flagIndex], true)) {
                    disable();
                    this.game.ballAnimator.rejected = true;
                }
            } else {
                this.game.onTouch(x, y);
                if (this.game.menu.firstSlider.contains(x, y)) {
                    this.game.menu.firstSlider.startDrag(x, y);
                }
                if (this.game.menu.secondSlider.contains(x, y)) {
                    this.game.menu.secondSlider.startDrag(x, y);
                }
            }
        } else if (this.game.screen == Screen.MENU) {
            this.game.onTouch(x, y);
            if (this.game.menu.firstSlider.contains(x, y)) {
                this.game.menu.firstSlider.startDrag(x, y);
            }
            if (this.game.menu.secondSlider.contains(x, y)) {
                this.game.menu.secondSlider.startDrag(x, y);
            }
        }
    }

    void disable() {
        enabled = false;
        // Only UP events survive, so the UP that ends the current gesture still reaches
        // processQueue and turns input back on.
        prune(true);
    }

    void enqueueDown(int x, int y) {
        // DOWN is dropped while disabled, while touch is locked, or before the game starts.
        if (enabled) {
            if (!this.game.board.state.touchLocked && game.gameStarted) {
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
            if (queue.size() >= 2) {
                final TouchEvent next = queue.second();
                // collapse consecutive MOVE events, only the latest one is handled
                if (event.action == TouchAction.MOVE && next.action == TouchAction.MOVE) {
                    queue.removeFirst();
                    continue;
                }
            }
            // While disabled, DOWN and MOVE are still removed from the queue but never dispatched.
            if (enabled) {
                if (event.action == TouchAction.MOVE) {
                    dispatchMove(event.pointerX, event.pointerY);
                } else if (event.action == TouchAction.DOWN) {
                    dispatchDown(event.pointerX, event.pointerY);
                }
            }
            // UP re-enables input even if it arrived while disabled; this is the only way back
            // after disable().
            if (event.action == TouchAction.UP) {
                enabled = true;
            }
            queue.removeFirst();
        }
    }

    void enqueueMove(int x, int y) {
        if (enabled) {
            if (!this.game.board.state.touchLocked && game.gameStarted) {
                TouchEvent event = new TouchEvent(TouchAction.MOVE, x, y);
                queue.add(event);
            }
        }
    }

    void enqueueUp(int x, int y) {
        if (game.gameStarted) {
            // A locked touch swallows its UP: the lock is cleared and nothing is queued, so this
            // release does not re-enable input.
            if (this.game.board.state.touchLocked) {
                this.game.board.state.touchLocked = false;
                return;
            }
            TouchEvent event = new TouchEvent(TouchAction.UP, x, y);
            queue.add(event);
        }
    }
}
