package dalrotix.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A game from its start position: the moves played, those taken back for redo, and how it stands.
 */
public class Game {
    public enum GameState {
        ALIVE,
        /** White is checkmated. */
        WHITE_MATE,
        BLACK_MATE,
        /** White is to move and has no legal move. */
        WHITE_STALEMATE,
        BLACK_STALEMATE,
        /** The same position for the third time. */
        DRAW_REP,
        /** 50 moves by each side without capture or pawn move. */
        DRAW_50,
        /** Neither side can mate. */
        DRAW_NO_MATE,
        DRAW_AGREE,
        /** White resigned. */
        RESIGN_WHITE,
        RESIGN_BLACK
    }

    public Position pos;
    private Player whitePlayer;
    private Player blackPlayer;
    /** Moves played, followed by the moves taken back that "redo" plays again. */
    private final List<Move> moves = new ArrayList<>();
    private final List<UndoInfo> undoInfos = new ArrayList<>();
    /** Number of moves played. */
    private int currentMove;
    /** A resignation or agreed draw, else null. */
    private GameState endState;
    /** The currentMove at which the side to move has a draw offer. */
    private int drawOfferMove = -1;

    public Game(Player whitePlayer, Player blackPlayer) {
        this.whitePlayer = whitePlayer;
        this.blackPlayer = blackPlayer;
        newGame();
    }

    private void newGame() {
        pos = TextIO.startPosition();
        moves.clear();
        undoInfos.clear();
        currentMove = 0;
        endState = null;
        drawOfferMove = -1;
    }

    /**
     * Plays a move given in SAN, long form or UCI, or runs "new", "undo", "redo", "swap",
     * "resign" (the side to move resigns) or "draw" (offers a draw with the next move, or accepts
     * the offer). Returns false when the string is no legal move or command here.
     */
    public boolean processString(String str) {
        switch (str) {
            case "new":
                newGame();
                return true;
            case "undo":
                if (currentMove == 0)
                    return false;
                currentMove--;
                pos.unMakeMove(moves.get(currentMove), undoInfos.get(currentMove));
                endState = null;
                return true;
            case "redo":
                if (currentMove == moves.size())
                    return false;
                pos.makeMove(moves.get(currentMove), undoInfos.get(currentMove));
                currentMove++;
                return true;
            case "swap":
                Player player = whitePlayer;
                whitePlayer = blackPlayer;
                blackPlayer = player;
                return true;
            case "resign":
                endState = pos.whiteMove ? GameState.RESIGN_WHITE : GameState.RESIGN_BLACK;
                return true;
            case "draw":
                if (haveDrawOffer())
                    endState = GameState.DRAW_AGREE;
                else
                    drawOfferMove = currentMove + 1;
                return true;
        }
        Move m = TextIO.stringToMove(pos, str);
        if (m == null)
            return false;
        moves.subList(currentMove, moves.size()).clear();
        undoInfos.subList(currentMove, undoInfos.size()).clear();
        UndoInfo ui = new UndoInfo();
        pos.makeMove(m, ui);
        moves.add(m);
        undoInfos.add(ui);
        currentMove++;
        return true;
    }

    public GameState getGameState() {
        if (endState != null)
            return endState;
        if (MoveGen.legalMoves(pos).size == 0) {
            boolean check = MoveGen.inCheck(pos);
            if (pos.whiteMove)
                return check ? GameState.WHITE_MATE : GameState.WHITE_STALEMATE;
            return check ? GameState.BLACK_MATE : GameState.BLACK_STALEMATE;
        }
        if (noMatingMaterial(pos))
            return GameState.DRAW_NO_MATE;
        if (pos.halfMoveClock >= 100)
            return GameState.DRAW_50;
        long key = pos.hashKey();
        Position p = new Position(pos);
        int count = 1;
        for (int i = currentMove - 1; i >= 0; i--) {
            p.unMakeMove(moves.get(i), undoInfos.get(i));
            if (p.hashKey() == key && ++count == 3)
                return GameState.DRAW_REP;
        }
        return GameState.ALIVE;
    }

    /** True when only kings and at most one minor piece, or bishops all on one colour, are left. */
    static boolean noMatingMaterial(Position pos) {
        int minors = 0, bishopColours = 0;
        boolean knight = false;
        for (int sq = 0; sq < 64; sq++) {
            switch (Piece.kind(pos.squares[sq])) {
                case Piece.WQUEEN:
                case Piece.WROOK:
                case Piece.WPAWN:
                    return false;
                case Piece.WBISHOP:
                    minors++;
                    bishopColours |= 1 << (((sq & 7) + (sq >> 3)) & 1);
                    break;
                case Piece.WKNIGHT:
                    minors++;
                    knight = true;
                    break;
            }
        }
        return minors <= 1 || !knight && bishopColours != 3;
    }

    /** The last move played, or null at the start. */
    public Move getLastMove() {
        return currentMove > 0 ? moves.get(currentMove - 1) : null;
    }

    /** Whether the opponent of the side to move offered a draw with the last move. */
    public boolean haveDrawOffer() {
        return drawOfferMove == currentMove;
    }

    /** The start position and the moves played from it. */
    public TwoReturnValues<Position, List<Move>> getHistory() {
        return new TwoReturnValues<Position, List<Move>>(startPosition(), new ArrayList<>(moves.subList(0, currentMove)));
    }

    /**
     * [start FEN, all moves including those taken back in UCI form separated by spaces, number of
     * moves taken back].
     */
    public List<String> getPosHistory() {
        StringBuilder sb = new StringBuilder();
        for (Move m : moves)
            sb.append(sb.length() > 0 ? " " : "").append(TextIO.moveToUCIString(m));
        List<String> history = new ArrayList<>();
        history.add(TextIO.toFEN(startPosition()));
        history.add(sb.toString());
        history.add(Integer.toString(moves.size() - currentMove));
        return history;
    }

    /** The moves played in SAN, "1. e4 e5 2. Nf3", compressed on one line, else a line per move number. */
    public String getMoveListString(boolean compressed) {
        StringBuilder sb = new StringBuilder();
        Position p = startPosition();
        for (int i = 0; i < currentMove; i++) {
            if (p.whiteMove || i == 0) {
                if (i > 0)
                    sb.append(compressed ? " " : "\n");
                sb.append(p.fullMoveCounter).append(p.whiteMove ? ". " : "... ");
            } else {
                sb.append(' ');
            }
            sb.append(TextIO.moveToString(p, moves.get(i), false));
            p.makeMove(moves.get(i), new UndoInfo());
        }
        return sb.toString();
    }

    /** The position before the first move, found by taking back the moves played. */
    private Position startPosition() {
        Position p = new Position(pos);
        for (int i = currentMove - 1; i >= 0; i--)
            p.unMakeMove(moves.get(i), undoInfos.get(i));
        return p;
    }
}
