/*
 * Base for a game controller: it turns board cell taps into moves and keeps a per-turn countdown.
 * Subclasses decide whether a game runs, whose turn it is and how a move is played, and
 * onCellSelected asks them in that order. The turn deadline is held in memory and is saved to and
 * read from the app's private shared preferences by pause and resume.
 */
package com.tortaria.chess.controller;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.tortaria.chess.views.ChessBoard;

import dalrotix.engine.Move;

/**
 * Controller used for the Gameplay
 */
public abstract class GameController implements ChessBoard.ChessBoardListener {

    protected final UIInterface uiInterface;
    /**
     * Source cell of a pending two-tap move, -1 when none is chosen.
     */
    private int from = -1;
    private CountDownTimer cdt;
    /**
     * Uptime in milliseconds at which the current turn runs out.
     */
    private long turnDeadline;

    public GameController(UIInterface uiInterface) {
        this.uiInterface = uiInterface;
    }

    public abstract void newGame();

    public abstract void reportPromotePiece(int choice);

    public abstract void quitGame(boolean fromLeave);

    public abstract void timeOutGame();

    public abstract void makeTurn();

    public abstract boolean isGameRunning();

    public abstract boolean isWhiteMove();

    public abstract boolean isPlayerMove();

    public abstract boolean isPlayerPiece(int from);

    public abstract void makeMove(Move move, boolean fromRemote);

    public void pause(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putLong("gamecontroller_time", getTurnDeadline()).apply();
    }

    public void resume(Context context) {
        this.turnDeadline = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong("gamecontroller_time", 0);
    }

    @Override
    public void onCellSelected(int col, int row, int index) {
        if (!isGameRunning()) {
            if (uiInterface != null) {
                uiInterface.onNoGameRunning();
            }
        } else if (!isPlayerMove()) {
            if (uiInterface != null) {
                uiInterface.onNotYourTurn();
            }
        } else if (from == -1 && isPlayerPiece(index)) {
            from = index;
            if (uiInterface != null) {
                uiInterface.onSourceSelection(index);
            }
        } else {
            if (uiInterface != null) {
                uiInterface.onDestinationSelection(index);
            }
            Move m = new Move(from, index, 0);
            makeMove(m, false);
            from = -1;
        }
    }

    public long getTurnDeadline() {
        return turnDeadline;
    }

    /**
     * Restarts the turn clock: turnTimeInMillis is the time left and timePerTurn the full turn,
     * used for the fraction. Zero or less ends the game by timeout at once.
     */
    public void startCountdown(long turnTimeInMillis, final long timePerTurn) {

        if (!isGameRunning()) {
            return;
        }
        stopCountdown();
        if (turnTimeInMillis <= 0) {
            timeOutGame();
        } else {
            turnDeadline = SystemClock.uptimeMillis() + turnTimeInMillis;
            cdt = new CountDownTimer(turnTimeInMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinish) {
                    if (uiInterface != null) {
                        float timeLeft = millisUntilFinish;
                        // Fraction of the turn left, e.g. 15000 ms of 30000 gives 0.5; the float
                        // operand avoids integer division.
                        uiInterface.onTime(millisUntilFinish, timeLeft / timePerTurn);
                    }
                }

                @Override
                public void onFinish() {
                    timeOutGame();
                }
            };
            cdt.start();
        }
    }

    public void stopCountdown() {

        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Behaviour swapped in for the current phase of a game, such as no game, offline or online.
     */
    public static interface GamePhase {

        void makeMove(Move move, boolean fromRemote);

        void makeTurn();

        void reportPromotePiece(int choice);

        boolean isGameRunning();
    }
}
