/*
 * Runs a chess match between one local and one remote player on top of a ChessController, which
 * holds the engine game and calls back into this class through the listener methods. UI actions
 * such as moves and promotion choices are passed to the current GamePhase, which is the no-game
 * phase until newGame finishes loading and the online phase after that. When the local player
 * moves, the move is sent through the DataDelegate as a UCI string. The result is checked 500 ms
 * after each move, and each new turn restarts a countdown of timePerTurn. Quitting, timing out or
 * a finished position all end in finishGame, which turns the outcome into a GameResult for the
 * delegate.
 */
package com.tortaria.chess.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortaria.chess.ChessGameResult;
import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.Figures;

import dalrotix.engine.HumanPlayer;
import dalrotix.engine.Move;
import dalrotix.engine.Piece;
import dalrotix.engine.Player;
import dalrotix.engine.Position;
import dalrotix.engine.TextIO;

import game.Game;
import game.GameResult;

public class OnlineController extends GameController implements ChessController.ChessControllerListener {

    @NonNull
    private final ChessController chessController;
    @NonNull
    private final Game currentGame;
    @Nullable
    private final DataDelegate dataDelegate;
    @NonNull
    private GamePhase gamePhase;
    private final int timePerTurn;

    /**
     * This constructor creates a ChessController controlled over the internet.
     * One player is considered the local one and the other is remote.
     * @param game The current game object.
     * @param timePerTurn The time per turn in milliseconds.
     * @param delegate The delegate that communicates with the web service.
     * @param uii The interface to update the user interface.
     */
    public OnlineController (@NonNull Game game,
                             int timePerTurn,
                             @Nullable DataDelegate delegate,
                             @NonNull UIInterface uii) {
        super(uii);

        currentGame = game;
        dataDelegate = delegate;
        this.timePerTurn = timePerTurn;

        // Team 1 gives white the false-argument player and black the true one, and team 2 does the
        // reverse; any other team value gives true to both sides.
        HumanPlayer playerWhite = (Integer.valueOf (game.getTeam ()) == 1)
                ? new HumanPlayer (false) : new HumanPlayer (true);
        HumanPlayer playerBlack = (Integer.valueOf (game.getTeam ()) == 2)
                ? new HumanPlayer (false) : new HumanPlayer (true);
        // Passing this as the listener routes the engine's move, promotion, capture and position
        // callbacks to the region below.
        this.chessController = new ChessController (playerWhite, playerBlack, this);
        // The controller starts outside any game until newGame has built one.
        gamePhase = new GamePhaseNoGame ();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void newGame () {
        // Rebuilding the engine game runs in doInBackground, away from the main thread, while the
        // AsyncTask's pre and post steps run on the main thread on either side of it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground (Void... params) {
                chessController.newGame ();
                return null;
            }

            @Override
            protected void onPreExecute () {
                // The no-game phase is set and the previous game's clock is stopped before the
                // engine game is rebuilt, so no old countdown keeps running while loading is
                // shown.
                gamePhase = new GamePhaseNoGame ();
                stopCountdown ();
                if (uiInterface != null) {
                    uiInterface.onLoad (true);
                }
            }

            @Override
            protected void onPostExecute (Void aVoid) {
                if (uiInterface != null) {
                    uiInterface.onLoad (false);
                }
                // The online phase is installed only after the engine game exists, and makeTurn
                // then starts the first turn together with its countdown.
                gamePhase = new GamePhaseOnline (chessController, uiInterface);
                if (uiInterface != null) {
                    uiInterface.onPosition (chessController.getGame ().pos);
                    uiInterface.makeNextMoveIfPossible ();
                }
                makeTurn ();
            }
        }.execute ();
    }

    @Override
    public void quitGame (boolean fromLeave) {
        boolean isWhiteMove = chessController.getGame ().pos.whiteMove;
        Player playerWhite = chessController.getPlayerWhite (),
                playerBlack = chessController.getPlayerBlack ();
        final ChessGameResult result;
        // fromLeave is true when the opponent left the game: the remote side is the quitter,
        // whatever the turn. Otherwise the local side quits.
        if (fromLeave) {
            if ((playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ())) {
                result = ChessGameResult.BLACK_QUIT;
            } else if (playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ()) {
                result = ChessGameResult.WHITE_QUIT;
            } else {
                // Neither side is a local human player, so no side is blamed.
                result = ChessGameResult.NONE;
            }
        } else if (isWhiteMove && playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ()) {
            result = ChessGameResult.WHITE_QUIT;
        } else if (!isWhiteMove && playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ()) {
            result = ChessGameResult.BLACK_QUIT;
        } else if (isWhiteMove && playerWhite.isHumanPlayer () && playerWhite.isRemotePlayer ()) {
            result = ChessGameResult.BLACK_QUIT;
        } else if (!isWhiteMove && playerBlack.isHumanPlayer () && playerBlack.isRemotePlayer ()) {
            result = ChessGameResult.WHITE_QUIT;
        } else {
            result = ChessGameResult.NONE;
        }
        finishGame (result);
    }

    @Override
    public void timeOutGame () {
        if (uiInterface != null) {
            // Both the time and the progress are shown as zero once the turn has run out.
            uiInterface.onTime (0, 0);
        }
        boolean isWhiteMove = chessController.getGame ().pos.whiteMove;
        Player playerWhite = chessController.getPlayerWhite (), playerBlack = chessController.getPlayerBlack ();
        // Only an expired turn of the local player ends the game here; if it is the remote side's
        // turn, the UI just shows that it is waiting for the opponent.
        if ((isWhiteMove && playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ())
                || (!isWhiteMove && playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ())) {
            finishGame (isWhiteMove ? ChessGameResult.WHITE_TIMEOUT : ChessGameResult.BLACK_TIMEOUT);
        } else if (uiInterface != null) {
            uiInterface.onWaitingForOpponent ();
        }
    }

    private void finishGame (@Nullable ChessGameResult result) {
        // The phase and the clock are reset before anyone is notified, so a late move or timeout
        // cannot start another turn.
        gamePhase = new GamePhaseNoGame ();
        stopCountdown ();
        if (uiInterface != null) {
            uiInterface.onGameFinished (result, currentGame);
        }
        if (dataDelegate != null) {
            Player playerWhite = chessController.getPlayerWhite (), playerBlack = chessController.getPlayerBlack ();
            GameResult gameResult;
            // A quit or timeout becomes ABORT only if the side named is local, and NONE otherwise;
            // a loss becomes WON or LOST from the local side's view: with white local, BLACK_LOST
            // gives WON.
            switch (result) {
                case WHITE_QUIT:
                    gameResult = (playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ())
                            ? GameResult.ABORT
                            : GameResult.NONE;
                    break;
                case BLACK_QUIT:
                    gameResult = (playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ())
                            ? GameResult.ABORT
                            : GameResult.NONE;
                    break;
                case WHITE_TIMEOUT:
                    gameResult = (playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ())
                            ? GameResult.ABORT
                            : GameResult.NONE;
                    break;
                case BLACK_TIMEOUT:
                    gameResult = (playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ())
                            ? GameResult.ABORT
                            : GameResult.NONE;
                    break;
                case WHITE_LOST:
                    gameResult = (playerBlack.isHumanPlayer () && !playerBlack.isRemotePlayer ())
                            ? GameResult.WON
                            : GameResult.LOST;
                    break;
                case BLACK_LOST:
                    gameResult = (playerWhite.isHumanPlayer () && !playerWhite.isRemotePlayer ())
                            ? GameResult.WON
                            : GameResult.LOST;
                    break;
                case DRAW:
                    gameResult = GameResult.DRAW;
                    break;
                case NONE:
                default:
                    gameResult = GameResult.NONE;
            }
            // Each call to finishGame sends exactly one report to the delegate.
            dataDelegate.reportResult (gameResult);
        }
    }

    @Override
    public void reportPromotePiece (int choice) {
        gamePhase.reportPromotePiece (choice);
    }

    @Override
    public void makeMove (@NonNull Move move, boolean fromRemote) {
        gamePhase.makeMove (move, fromRemote);
    }

    @Override
    public void makeTurn () {
        // The previous countdown is stopped before the phase runs the turn, and a fresh
        // full-length countdown is then started; as resume's call shows, the first argument is the
        // time left and the second the whole turn length.
        stopCountdown ();
        gamePhase.makeTurn ();
        startCountdown (timePerTurn, timePerTurn);
    }

    @Override
    public boolean isGameRunning () {
        return gamePhase.isGameRunning ();
    }

    @Override
    public boolean isWhiteMove () {
        return chessController.getGame ().pos.whiteMove;
    }

    @Override
    public boolean isPlayerMove () {
        // The local player may move whenever the side to move is not remote.
        return (isWhiteMove () && !chessController.getPlayerWhite ().isRemotePlayer ())
                || (!isWhiteMove () && !chessController.getPlayerBlack ().isRemotePlayer ());
    }

    @Override
    public boolean isPlayerPiece (int index) {
        Position position = chessController.getGame ().pos;
        // index addresses position.squares directly, so it must be a valid square index of the
        // engine position.
        int piece = position.squares[index];
        // An empty square is never selectable.
        if (piece == Piece.EMPTY) {
            return false;
        }
        boolean isWhiteMove = position.whiteMove;
        boolean isSelectedPieceWhite = Piece.isWhite (piece);
        // A piece can be selected only if it belongs to the side to move and that side is local: a
        // white piece on white's turn returns false when white is remote.
        return (isSelectedPieceWhite && isWhiteMove && !chessController.getPlayerWhite ().isRemotePlayer ())
                || (!isSelectedPieceWhite && !isWhiteMove && !chessController.getPlayerBlack ().isRemotePlayer ());
    }

    @Override
    public int computerTimeLimit () {
        // Both players are HumanPlayer instances, so no engine search runs, and the time limit and
        // random mode are unused.
        return 0;
    }

    @Override
    public boolean computerRandomMode () {
        return false;
    }

    @Override
    public void pause (@NonNull Context context) {
        // The clock is stopped before the base class pauses, so the turn cannot time out while the
        // app is paused.
        stopCountdown ();
        super.pause (context);
    }

    @Override
    public void resume (@NonNull Context context) {
        super.resume (context);
        // The countdown resumes from the time left until the stored turn deadline: with the
        // deadline 12,000 ms after the current uptime, 12,000 ms remain out of timePerTurn.
        startCountdown (getTurnDeadline () - SystemClock.uptimeMillis (), timePerTurn);
    }

    //region ChessController.ChessControllerListener
    @Override
    public void onMoveMade (@NonNull Move move) {
        Player white = chessController.getPlayerWhite (), black = chessController.getPlayerBlack ();
        Position position = chessController.getGame ().pos;
        // The side now to move is remote, so the move just made was the local player's.
        boolean isLocalMove = (position.whiteMove && white.isRemotePlayer ())
                || (!position.whiteMove && black.isRemotePlayer ());
        if (isLocalMove) {
            // The move is tagged with the server game id and encoded as a UCI string before it is
            // sent.
            game.Move newMove = new game.Move ();
            newMove.setGameId (currentGame.getGameId ());
            newMove.setMoveString (TextIO.moveToUCIString (move));
            if (dataDelegate != null) {
                dataDelegate.sendMove (newMove);
            }
        }
        if (uiInterface != null) {
            uiInterface.onMove (move.from, move.to);
        }
        // The result check and next makeTurn run 500 ms later on the thread that called
        // onMoveMade, since the no-argument Handler binds to that thread's Looper. Until then no
        // countdown runs, so the finished turn's clock cannot time out the side now to move.
        stopCountdown ();
        final Handler handler = new Handler ();
        handler.postDelayed (new Runnable () {
            @Override
            public void run () {
                // A finished engine state ends the game after a final chessController.update();
                // otherwise the next turn starts.
                ChessGameResult gameResult = getGameResult ();
                if (gameResult != ChessGameResult.NONE) {
                    chessController.update ();
                    finishGame (gameResult);
                } else {
                    makeTurn ();
                }
            }
        }, 500);
    }

    @Override
    public void onRequestPromotePiece () {
        if (uiInterface != null) {
            // The user's answer comes back through reportPromotePiece, which passes it to the
            // current phase.
            uiInterface.onRequestPromotePiece ();
        }
    }

    @Override
    public void onInvalidMove (@NonNull Move move) {
        if (uiInterface != null) {
            // An index of -1 clears both the source and the destination highlight before the
            // rejected move is reported.
            uiInterface.onSourceSelection (-1);
            uiInterface.onDestinationSelection (-1);
            uiInterface.onInvalidMove (move.from, move.to);
        }
    }

    @Override
    public void onPieceLost (int piece) {
        // PAWN is the fallback, so a king or any unlisted value reaches the default case and is
        // reported as a pawn.
        Figures figure = Figures.PAWN;
        switch (piece) {
            case Piece.WROOK:
            case Piece.BROOK:
                figure = Figures.ROOK;
                break;
            case Piece.WBISHOP:
            case Piece.BBISHOP:
                figure = Figures.BISHOP;
                break;
            case Piece.WKNIGHT:
            case Piece.BKNIGHT:
                figure = Figures.KNIGHT;
                break;
            case Piece.WQUEEN:
            case Piece.BQUEEN:
                figure = Figures.QUEEN;
                break;
            case Piece.WPAWN:
            case Piece.BPAWN:
                figure = Figures.PAWN;
                break;
            default:
                break;
        }
        if (uiInterface != null) {
            uiInterface.onPieceLost (Piece.isWhite (piece), figure);
        }
    }

    @Override
    public void onPositionUpdate () {
        if (uiInterface != null) {
            uiInterface.onPosition (chessController.getGame ().pos);
        }
    }

    @Override
    public void onStatusUpdate (dalrotix.engine.Game game, boolean calcThinking) {
        if (uiInterface != null) {
            uiInterface.onStatusUpdate (game, calcThinking);
        }
    }
    //endregion

    private ChessGameResult getGameResult () {
        dalrotix.engine.Game.GameState gameState = chessController.getGame ().getGameState ();
        ChessGameResult chessGameResult = ChessGameResult.NONE;
        // Stalemate on either side counts as a draw, a mate counts as a loss for the side that is
        // mated, and a resignation counts as a quit by the side that resigned.
        switch (gameState) {
            case DRAW_50:
            case DRAW_AGREE:
            case DRAW_NO_MATE:
            case DRAW_REP:
                chessGameResult = ChessGameResult.DRAW;
                break;
            case BLACK_STALEMATE:
            case WHITE_STALEMATE:
                chessGameResult = ChessGameResult.DRAW;
                break;
            case BLACK_MATE:
                chessGameResult = ChessGameResult.BLACK_LOST;
                break;
            case WHITE_MATE:
                chessGameResult = ChessGameResult.WHITE_LOST;
                break;
            case RESIGN_BLACK:
                chessGameResult = ChessGameResult.BLACK_QUIT;
                break;
            case RESIGN_WHITE:
                chessGameResult = ChessGameResult.WHITE_QUIT;
                break;
            // Any other state, such as a game still in progress, keeps NONE, so onMoveMade goes on
            // to the next turn.
            default:
        }
        return chessGameResult;
    }
}
