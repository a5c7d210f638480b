/*
 * Runs a game on the device between humans and the computer as the options set. Board input is
 * passed to the current phase, which is no game until a new game has been built in the background
 * and offline after that; finishing a game returns to no game, so later input is ignored. As
 * ChessController's listener it forwards position, status, capture and promotion events to the UI,
 * and 500 ms after each move either ends the game or starts the next turn, whose countdown is the
 * configured time per turn.
 */
package com.tortaria.chess.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.tortaria.chess.ChessGameResult;
import com.tortaria.chess.Figures;
import com.tortaria.chess.OfflineOptions;

import dalrotix.engine.ComputerPlayer;
import dalrotix.engine.Game;
import dalrotix.engine.HumanPlayer;
import dalrotix.engine.Move;
import dalrotix.engine.Piece;
import dalrotix.engine.Player;
import dalrotix.engine.Position;

public class OfflineController extends GameController implements ChessController.ChessControllerListener {

    private final ChessController chessController;
    private final OfflineOptions options;
    private GamePhase gamePhase;

    /**
     * Each colour becomes a computer or human player as the options say; no game runs until
     * newGame.
     */
    public OfflineController(OfflineOptions options, UIInterface uiInterface) {
        super(uiInterface);
        this.options = options;
        final Player playerW;
        final Player playerS;
        if (options.whiteIsComputer()) {
            playerW = new ComputerPlayer();
        } else {
            playerW = new HumanPlayer(false);
        }
        if (options.blackIsComputer()) {
            playerS = new ComputerPlayer();
        } else {
            playerS = new HumanPlayer(false);
        }
        chessController = new ChessController(playerW, playerS, this);
        gamePhase = new GamePhaseNoGame();
    }

    @Override
    public void newGame() {
        // onPreExecute runs on the UI thread before the game is built off it, stopping the search,
        // phase and clock so nothing acts on the old game meanwhile; onPostExecute then enters the
        // offline phase and starts the first turn.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                chessController.newGame();
                return null;
            }

            @Override
            public void onPreExecute() {
                chessController.stopComputer();
                gamePhase = new GamePhaseNoGame();
                stopCountdown();
                if (uiInterface != null) {
                    uiInterface.onLoad(true);
                }
            }

            @Override
            public void onPostExecute(final Void unused) {
                if (uiInterface != null) {
                    uiInterface.onLoad(false);
                }
                gamePhase = new GamePhaseOffline(chessController, uiInterface);
                makeTurn();
            }
        }.execute();
    }

    @Override
    public void quitGame(boolean fromLeave) {
        // The side to move is counted as the one quitting.
        ChessGameResult res = chessController.getGame().pos.whiteMove
                ? ChessGameResult.WHITE_QUIT : ChessGameResult.BLACK_QUIT;
        finishGame(res);
    }

    @Override
    public void timeOutGame() {
        if (uiInterface != null) {
            uiInterface.onTime(0, 0);
        }
        // The side to move is the one whose clock ran out.
        ChessGameResult res = chessController.getGame().pos.whiteMove
                ? ChessGameResult.WHITE_TIMEOUT : ChessGameResult.BLACK_TIMEOUT;
        finishGame(res);
    }


    /**
     * The search is stopped and the phase set to no game before the UI is told, so neither a
     * computer move nor a board tap changes the game after it ends.
     */
    private void finishGame(final ChessGameResult result) {
        chessController.stopComputer();
        gamePhase = new GamePhaseNoGame();
        stopCountdown();
        if (uiInterface != null) {
            uiInterface.onGameFinished(result, null);
        }
    }

    @Override
    public void reportPromotePiece(int choice) {
        gamePhase.reportPromotePiece(choice);
    }

    @Override
    public void makeMove(Move move, boolean fromRemote) {
        gamePhase.makeMove(move, fromRemote);
    }

    @Override
    public void makeTurn() {
        // Each turn gets the full time per turn from the options, used both as time left and as
        // the total.
        stopCountdown();
        gamePhase.makeTurn();
        startCountdown(options.timePerTurn(), options.timePerTurn());
    }

    @Override
    public boolean isGameRunning() {
        return gamePhase.isGameRunning();
    }

    @Override
    public boolean isWhiteMove() {
        return chessController.getGame().pos.whiteMove;
    }

    @Override
    public boolean isPlayerMove() {
        return (isWhiteMove() && chessController.getPlayerWhite().isHumanPlayer()) ||
                (!isWhiteMove() && chessController.getPlayerBlack().isHumanPlayer());
    }

    @Override
    public boolean isPlayerPiece(int index) {
        // True for any piece of the side to move, whoever controls it; an empty cell never counts.
        final Position pos = chessController.getGame().pos;
        int piece = pos.squares[index];
        if (piece == Piece.EMPTY) {
            return false;
        }
        boolean whiteMove = pos.whiteMove;
        return Piece.isWhite(piece) && whiteMove ||
                !Piece.isWhite(piece) && !whiteMove;
    }

    @Override
    public void pause(Context context) {
        stopCountdown();
        super.pause(context);
    }

    @Override
    public void resume(Context context) {
        super.resume(context);
        // Time left is the saved deadline minus the current uptime, e.g. 50000 - 47000 = 3000 ms;
        // a passed deadline ends the game by timeout at once when a game runs.
        startCountdown(getTurnDeadline() - SystemClock.uptimeMillis(), options.timePerTurn());
    }

    @Override
    public void onPieceLost(int piece) {
        // Maps a taken piece code to its kind; a code not listed stays PAWN.
        Figures figure = Figures.PAWN;
        switch (piece) {
            case Piece.BKNIGHT:
            case Piece.WKNIGHT:
                figure = Figures.KNIGHT;
                break;
            case Piece.BPAWN:
            case Piece.WPAWN:
                figure = Figures.PAWN;
                break;
            case Piece.BQUEEN:
            case Piece.WQUEEN:
                figure = Figures.QUEEN;
                break;
            case Piece.BBISHOP:
            case Piece.WBISHOP:
                figure = Figures.BISHOP;
                break;
            case Piece.BROOK:
            case Piece.WROOK:
                figure = Figures.ROOK;
                break;
        }
        if (uiInterface != null) {
            uiInterface.onPieceLost(Piece.isWhite(piece), figure);
        }
    }

    /**
     * Translates the engine's game state into a result: a mated side has lost, stalemates and each
     * draw kind become DRAW, a resignation becomes that side quitting, and any other state gives
     * NONE, meaning play goes on.
     */
    private ChessGameResult getGameResult() {
        final Game.GameState gameState = chessController.getGame().getGameState();
        ChessGameResult result = ChessGameResult.NONE;
        switch (gameState) {
            case WHITE_MATE:
                result = ChessGameResult.WHITE_LOST;
                break;
            case BLACK_MATE:
                result = ChessGameResult.BLACK_LOST;
                break;
            case WHITE_STALEMATE:
            case BLACK_STALEMATE:
                result = ChessGameResult.DRAW;
                break;
            case RESIGN_BLACK:
                result = ChessGameResult.BLACK_QUIT;
                break;
            case RESIGN_WHITE:
                result = ChessGameResult.WHITE_QUIT;
                break;
            case DRAW_50:
            case DRAW_AGREE:
            case DRAW_NO_MATE:
            case DRAW_REP:
                result = ChessGameResult.DRAW;
                break;
        }
        return result;
    }

    @Override
    public void onMoveMade(Move move) {
        if (uiInterface != null) {
            uiInterface.onMove(move.from, move.to);
        }
        // The turn is over: its clock stops, so it cannot time out the side now to move.
        stopCountdown();
        // wait 500ms before making the next move
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is read after the pause; update before finishGame lets the UI show the
                // final position, otherwise the next turn begins.
                ChessGameResult gameResult = getGameResult();
                if (gameResult != ChessGameResult.NONE) {
                    chessController.update();
                    finishGame(gameResult);
                } else {
                    makeTurn();
                }
            }
        }, 500);
    }

    @Override
    public void onRequestPromotePiece() {
        if (uiInterface != null) {
            uiInterface.onRequestPromotePiece();
        }
    }

    @Override
    public void onInvalidMove(Move move) {
        if (uiInterface != null) {
            // -1 clears both selection highlights before the invalid move is shown.
            uiInterface.onSourceSelection(-1);
            uiInterface.onDestinationSelection(-1);
            uiInterface.onInvalidMove(move.from, move.to);
        }
    }

    @Override
    public void onPositionUpdate() {
        if (uiInterface != null) {
            uiInterface.onPosition(chessController.getGame().pos);
        }
    }

    @Override
    public void onStatusUpdate(Game game, boolean calcThinking) {
        if (uiInterface != null) {
            uiInterface.onStatusUpdate(game, calcThinking);
        }
    }

    @Override
    public boolean computerRandomMode() {
        // Both search settings come from the chosen difficulty and are read by ChessController
        // when a search starts.
        return options.computerDifficulty().isRandomMode();
    }

    @Override
    public int computerTimeLimit() {
        return options.computerDifficulty().getComputerTimeMs();
    }
}
