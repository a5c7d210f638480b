/*
 * Wraps an engine Game with two players and runs play for the UI. Moves arrive through makeMove,
 * which either checks them against the legal moves or applies them straight to the game, then
 * reports captures and the played move to the listener. A promotion with no chosen piece is held
 * until reportPromotePiece supplies one. startComputer runs the search of the player to move on a
 * background thread and posts its answer back to the calling thread, where makeMove plays it
 * unchecked; update caches the legal moves that getMovesForPiece and canMovePiece read.
 */
package com.tortaria.chess.controller;

import android.os.Handler;
import android.util.Log;

import dalrotix.engine.ChessParseError;
import dalrotix.engine.ComputerPlayer;
import dalrotix.engine.Game;
import dalrotix.engine.Move;
import dalrotix.engine.MoveGen;
import dalrotix.engine.Piece;
import dalrotix.engine.Player;
import dalrotix.engine.Position;
import dalrotix.engine.TextIO;

import java.util.ArrayList;
import java.util.List;

class ChessController {

    public static final String TAG = "com.tortaria.chess.controller.ChessController";

    /**
     * Stack size for the search thread; only a value above zero selects the Thread constructor
     * that takes a stack size.
     */
    private final int threadStack = 0;
    private final ChessControllerListener listener;
    private Game game;
    private Player playerWhite = new ComputerPlayer();
    private Player playerBlack = new ComputerPlayer();
    /**
     * Legal promotion move held while the listener is asked for a piece; set by makeMove and
     * cleared by reportPromotePiece.
     */
    private Move promoteMove;
    /**
     * Legal moves of the position as of the last update call; piece queries read this cache, not
     * the live position.
     */
    private MoveGen.MoveList moveList;
    /**
     * Search thread, non-null from startComputer until stopComputer clears it; the posted result
     * compares against it to tell whether its search is still current.
     */
    private Thread computerThread;

    public ChessController(Player playerWhite, Player playerBlack, ChessControllerListener listener) {
        this.playerWhite = playerWhite;
        this.playerBlack = playerBlack;
        this.listener = listener;
    }

    public Game getGame() {
        return game;
    }

    /**
     * Any running search is stopped first, so no search is still reading the old game when it is
     * replaced.
     */
    void newGame() {
        stopComputer();
        game = new Game(playerWhite, playerBlack);
    }

    public Player getPlayerWhite() {
        return playerWhite;
    }

    public Player getPlayerBlack() {
        return playerBlack;
    }

    /**
     * Ignored while a search runs; otherwise the game swaps sides and startComputer searches for
     * whichever player is then to move.
     */
    public void swapSides() {
        if (computerThread != null) {
            return;
        }
        game.processString("swap");
        startComputer();
    }

    /**
     * Returns true only when the move was played or was null; false means it was invalid or now
     * waits for a promotion choice. With verifyLegality false the move goes straight to the game,
     * so the caller must already know it is legal; with true it is matched by from and to against
     * the legal moves.
     */
    boolean makeMove(Move move, boolean verifyLegality) {

        // a missing move is ignored
        if (move == null) {
            return true;
        }
        // Read before the move is applied, while the destination still holds the piece being
        // taken.
        int capturedPiece = game.pos.squares[move.to];
        if (!verifyLegality) {
            // En passant: a pawn moving to another file onto an empty square takes the pawn beside it.
            int mover = game.pos.squares[move.from];
            // Example: a white pawn going from 36 to 45 moves 9 squares and 9 % 8 != 0, so the
            // pawn taken is on 45 - 8 = 37; a straight push of 8 or 16 leaves remainder 0 and is
            // skipped.
            if (capturedPiece == Piece.EMPTY && (mover == Piece.WPAWN || mover == Piece.BPAWN) && (move.to - move.from) % 8 != 0)
                capturedPiece = game.pos.squares[move.to + (game.pos.whiteMove ? -8 : 8)];
            // The move is turned into text against the position before it is played, then handed
            // to the game as a command.
            String strMove = TextIO.moveToString(game.pos, move, false);
            game.processString(strMove);
            if (listener != null) {
                // Only a positive piece code is reported as lost.
                if (capturedPiece > 0)
                    listener.onPieceLost(capturedPiece);
                listener.onMoveMade(move);
            }
            return true;
        }

        Position pos = game.pos;
        MoveGen moveGen = new MoveGen();
        MoveGen.MoveList moves = moveGen.pseudoLegalMoves(pos);
        MoveGen.removeIllegal(pos, moves);

        int promoteTo = move.promoteTo;
        for (int mi = 0; mi < moves.size; mi++) {
            Move m = moves.m[mi];
            if (m.from == move.from && m.to == move.to) {
                // The legal move promotes but the caller chose no piece: the move is stored, the
                // listener is asked, and nothing is played until reportPromotePiece.
                if ((m.promoteTo != 0) && (promoteTo == 0)) {
                    promoteMove = m;
                    if (listener != null)
                        listener.onRequestPromotePiece();
                    return false;
                }
                // The generated move object is played rather than the caller's; a promotion piece
                // that matches no candidate falls through to the invalid case.
                if (m.promoteTo == promoteTo)
                    return makeMove(m, false);
            }
        }

        // Reached when no legal move joins these squares, or none has the requested promotion
        // piece.
        if (listener != null)
            listener.onInvalidMove(move);
        return false;
    }

    /**
     * Send promotion piece as callback and continue with move generation.
     *
     * @param choice 1=Rook, 2=Bishop, 3=Knight, anything else=Queen.
     */
    public final void reportPromotePiece(int choice) {
        // Needs promoteMove set by makeMove. The colour follows the side to move, e.g. choice 2
        // with White to move gives WBISHOP.
        boolean whiteMove = game.pos.whiteMove;
        int promoteTo;
        switch (choice) {
            case 1:
                promoteTo = whiteMove ? Piece.WROOK : Piece.BROOK;
                break;
            case 2:
                promoteTo = whiteMove ? Piece.WBISHOP : Piece.BBISHOP;
                break;
            case 3:
                promoteTo = whiteMove ? Piece.WKNIGHT : Piece.BKNIGHT;
                break;
            default:
                promoteTo = whiteMove ? Piece.WQUEEN : Piece.BQUEEN;
                break;
        }
        promoteMove.promoteTo = promoteTo;
        Move move = promoteMove;
        // Cleared before the move is played, so no promotion request is left pending afterwards.
        promoteMove = null;
        makeMove(move, false);
    }

    /**
     * Rebuilds the cached legal move list for the current position, then tells the listener to
     * redraw and whether a search is running.
     */
    void update() {
        moveList = new MoveGen().pseudoLegalMoves(getGame().pos);
        MoveGen.removeIllegal(getGame().pos, moveList);
        if (listener != null) {
            listener.onPositionUpdate();
            listener.onStatusUpdate(game, computerThread != null);
        }
    }

    /**
     * Starts a search only when none is running. The Handler is created here, so the result is
     * posted to the calling thread, which must have a Looper.
     */
    public void startComputer() {

        final Player computerPlayer = game.pos.whiteMove ? playerWhite : playerBlack;
        final Handler handler = new Handler();
        Runnable computingThreadRun = new Runnable() {
            public void run() {
                // The search gets a new Position built from the current one, plus the draw-offer
                // state and the move history.
                final String strMove = computerPlayer.getCommand(new Position(game.pos),
                        game.haveDrawOffer(), game.getHistory());
                final Move computerMove = TextIO.stringToMove(game.pos, strMove);
                final Thread searcher = Thread.currentThread();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A search ended by stopComputer (new game, quit) no longer plays.
                        if (computerThread != searcher)
                            return;
                        // Clears computerThread and refreshes the status before the move is
                        // played; the join inside only waits for the searcher to leave run(),
                        // whose last step posted this.
                        stopComputer();
                        makeMove(computerMove, false);
                    }
                });
            }
        };

        if (computerThread == null) {
            // Without a listener the search uses no random mode and a limit of 1000 ms.
            boolean randomMode = listener != null && listener.computerRandomMode();

            int computerTimeLimit = 1000;
            if (listener != null)
                computerTimeLimit = listener.computerTimeLimit();

            Log.d(TAG, "startComputer " + computerTimeLimit);

            // Set before the thread starts, so that a stopComputer() right after is not undone.
            // The same limit is passed for both time arguments.
            computerPlayer.timeLimit(computerTimeLimit, computerTimeLimit, randomMode);
            if (threadStack > 0) {
                ThreadGroup group = new ThreadGroup("searcher");
                computerThread = new Thread(group, computingThreadRun, "searcher", threadStack);
            } else {
                computerThread = new Thread(computingThreadRun);
            }
            // Runs after computerThread is set, so the listener is told that a search is in
            // progress.
            update();
            computerThread.start();
        }
    }

    /**
     * Ends a search by setting both players' time limits to zero, blocks until the thread
     * finishes, then clears it and refreshes the status; does nothing when no search runs.
     */
    public synchronized void stopComputer() {
        Log.d(TAG, "stopComputer");
        if (computerThread != null) {
            playerWhite.timeLimit(0, 0, false);
            playerBlack.timeLimit(0, 0, false);
            try {
                computerThread.join();
            } catch (InterruptedException ex) {
                Log.e(TAG, "Error stopping Computer Thread");
            }
            computerThread = null;
            update();
        }
    }

    private MoveGen.MoveList getMoveList() {
        return moveList;
    }

    /**
     * Takes back two half-moves so the same side is to move again. Allowed on a human's turn when
     * a move exists, or on the computer's turn only once the game is over. If one undo leaves no
     * earlier move it is redone: with a single move played, undo then redo keeps it, yet true is
     * returned.
     */
    public boolean takeBackMove() {
        boolean result = false;
        if ((getGame().pos.whiteMove ? playerWhite : playerBlack).isHumanPlayer()) {
            if (game.getLastMove() != null) {
                game.processString("undo");
                if (game.getLastMove() != null) {
                    game.processString("undo");
                } else {
                    game.processString("redo");
                }
                result = true;
                update();
            }
        } else if (game.getGameState() != Game.GameState.ALIVE && game.getLastMove() != null) {
            game.processString("undo");
            if (game.getLastMove() != null) {
                game.processString("undo");
            } else {
                game.processString("redo");
            }
            result = true;
            update();
        }
        return result;
    }

    public boolean redoMove() {
        boolean result = false;
        // Only on a human's turn; two redo commands are sent, and the result and the update depend
        // on the second.
        if ((getGame().pos.whiteMove ? playerWhite : playerBlack).isHumanPlayer()) {
            game.processString("redo");
            result = (game.processString("redo"));
            if (result) {
                update();
            }
        }
        return result;
    }

    /**
     * history holds three strings: a FEN start position, the moves separated by spaces, and how
     * many of them to undo. The game is reset, its position replaced, each move replayed as a
     * command, then the undos applied; a FEN parse error is only logged.
     */
    public final void setPosHistory(List<String> history) {
        try {
            Position startPos = TextIO.readFEN(history.get(0));
            game.processString("new");
            game.pos = startPos;
            String[] moves = history.get(1).split(" ");
            for (String s : moves) {
                game.processString(s);
            }
            int undoCount = Integer.parseInt(history.get(2));
            for (int i = 0; i < undoCount; i++) {
                game.processString("undo");
            }
        } catch (ChessParseError e) {
            Log.e(TAG, "Error Parsing History");
        }
    }

    public final List<String> getPosHistory() {
        return game.getPosHistory();
    }

    private int[] getSquares() {
        return game.pos.squares;
    }

    /**
     * Destinations of cached moves that start at pos, so update must have run since the position
     * last changed; an empty array when the piece has none.
     */
    public int[] getMovesForPiece(int pos) {
        if (game.pos == null) {
            return null;
        }
        MoveGen.MoveList moves = getMoveList();
        List<Integer> highlight = new ArrayList<>();
        for (int mi = 0; mi < moves.size; mi++) {
            Move currMove = moves.m[mi];
            if ((currMove.from == pos) && (currMove.to != pos)) {
                highlight.add(currMove.to);
            }
        }
        int k = 0;
        int[] moveArray = new int[highlight.size()];
        for (int n : highlight) {
            moveArray[k++] = n;
        }
        return moveArray;
    }

    /**
     * Square of the king of the side to move when it is in check, else -1.
     */
    public int getCheckSquare() {
        if (game.pos == null) {
            return -1;
        }
        int checkSquare = -1;
        boolean kingInCheck = MoveGen.inCheck(game.pos);
        boolean whiteToMove = game.pos.whiteMove;
        if (kingInCheck) {
            checkSquare = whiteToMove ? game.pos.wKingSq : game.pos.bKingSq;
        }
        return checkSquare;
    }

    /**
     * True only for a piece of the side to move that has at least one move in the cached list.
     */
    public boolean canMovePiece(int sourceSqr) {
        if (game.pos == null) {
            return false;
        }
        int p = getSquares()[sourceSqr];
        boolean whiteToMove = game.pos.whiteMove;
        if (p == Piece.EMPTY) {
            return false;
        } else if (whiteToMove && !Piece.isWhite(p)) {
            return false;
        } else if (!whiteToMove && Piece.isWhite(p)) {
            return false;
        } else {
            // check whether this piece has any legal move
            boolean pieceCanMove = false;
            for (int mi = 0; mi < getMoveList().size; mi++) {
                Move currMove = getMoveList().m[mi];
                if ((currMove.from == sourceSqr) && (currMove.to != sourceSqr)) {
                    pieceCanMove = true;
                    break;
                }
            }
            return pieceCanMove;
        }
    }

    /**
     * Events ChessController reports, plus the search settings it reads in startComputer.
     */
    public interface ChessControllerListener {

        void onPieceLost(int piece);

        void onRequestPromotePiece();

        void onInvalidMove(Move move);

        void onPositionUpdate();

        void onMoveMade(Move move);

        void onStatusUpdate(Game game, boolean calcThinking);

        boolean computerRandomMode();

        int computerTimeLimit();
    }


}
