package dalrotix.engine;

import java.util.Random;

/**
 * A chess position. Squares are numbered file + 8 * rank, so a1 = 0, h1 = 7 and h8 = 63.
 */
public class Position {
    static final int A1_CASTLE = 1, H1_CASTLE = 2, A8_CASTLE = 4, H8_CASTLE = 8;
    private static final long[][] PIECE_KEYS = new long[13][64];
    /** Keys for black to move, the 16 castling masks and the 64 en passant squares. */
    private static final long[] STATE_KEYS = new long[1 + 16 + 64];

    static {
        Random r = new Random(4711);
        for (long[] keys : PIECE_KEYS)
            for (int i = 0; i < 64; i++)
                keys[i] = r.nextLong();
        for (int i = 0; i < STATE_KEYS.length; i++)
            STATE_KEYS[i] = r.nextLong();
    }

    public int[] squares = new int[64];
    public boolean whiteMove = true;
    public int wKingSq, bKingSq;
    /** 1 at the start, raised after each move of Black. */
    public int fullMoveCounter = 1;
    /** Castling rights, bits A1_CASTLE..H8_CASTLE named after the rook's square. */
    int castleMask;
    /** Square a pawn of the side to move may capture en passant, or -1. */
    int epSquare = -1;
    /** Half-moves since the last capture or pawn move. */
    int halfMoveClock;

    public Position() {
    }

    public Position(Position other) {
        squares = other.squares.clone();
        whiteMove = other.whiteMove;
        wKingSq = other.wKingSq;
        bKingSq = other.bKingSq;
        fullMoveCounter = other.fullMoveCounter;
        castleMask = other.castleMask;
        epSquare = other.epSquare;
        halfMoveClock = other.halfMoveClock;
    }

    void setPiece(int sq, int piece) {
        squares[sq] = piece;
        if (piece == Piece.WKING)
            wKingSq = sq;
        else if (piece == Piece.BKING)
            bKingSq = sq;
    }

    /** Whether a pawn of the side to move stands beside sq, where an enemy pawn arrived by a double step. */
    boolean epPossible(int sq) {
        int pawn = Piece.make(Piece.WPAWN, whiteMove);
        int file = sq & 7;
        return (file > 0 && squares[sq - 1] == pawn) || (file < 7 && squares[sq + 1] == pawn);
    }

    /** Hash of what makes positions the same for repetition: pieces, side to move, castling, en passant. */
    long hashKey() {
        long key = whiteMove ? 0 : STATE_KEYS[0];
        for (int sq = 0; sq < 64; sq++)
            if (squares[sq] != Piece.EMPTY)
                key ^= PIECE_KEYS[squares[sq]][sq];
        key ^= STATE_KEYS[1 + castleMask];
        return epSquare < 0 ? key : key ^ STATE_KEYS[17 + epSquare];
    }

    /** Plays a pseudo-legal move; ui receives what unMakeMove needs to take it back. */
    void makeMove(Move m, UndoInfo ui) {
        int piece = squares[m.from];
        int kind = Piece.kind(piece);
        ui.capturedPiece = squares[m.to];
        ui.epSquare = epSquare;
        ui.castleMask = castleMask;
        ui.halfMoveClock = halfMoveClock;
        halfMoveClock = (kind == Piece.WPAWN || ui.capturedPiece != Piece.EMPTY) ? 0 : halfMoveClock + 1;
        if (kind == Piece.WPAWN && m.to == epSquare)
            squares[m.to + (whiteMove ? -8 : 8)] = Piece.EMPTY;
        else if (kind == Piece.WKING && Math.abs(m.to - m.from) == 2)
            moveRook(m, false);
        squares[m.from] = Piece.EMPTY;
        setPiece(m.to, m.promoteTo != Piece.EMPTY ? m.promoteTo : piece);
        castleMask &= ~(castleBits(m.from) | castleBits(m.to));
        if (!whiteMove)
            fullMoveCounter++;
        whiteMove = !whiteMove;
        epSquare = (kind == Piece.WPAWN && Math.abs(m.to - m.from) == 16 && epPossible(m.to)) ? (m.from + m.to) / 2 : -1;
    }

    void unMakeMove(Move m, UndoInfo ui) {
        whiteMove = !whiteMove;
        if (!whiteMove)
            fullMoveCounter--;
        int piece = m.promoteTo != Piece.EMPTY ? Piece.make(Piece.WPAWN, whiteMove) : squares[m.to];
        int kind = Piece.kind(piece);
        setPiece(m.from, piece);
        squares[m.to] = ui.capturedPiece;
        if (kind == Piece.WPAWN && m.to == ui.epSquare)
            squares[m.to + (whiteMove ? -8 : 8)] = Piece.make(Piece.WPAWN, !whiteMove);
        else if (kind == Piece.WKING && Math.abs(m.to - m.from) == 2)
            moveRook(m, true);
        epSquare = ui.epSquare;
        castleMask = ui.castleMask;
        halfMoveClock = ui.halfMoveClock;
    }

    /** Moves the rook of a castling move, or back when undoing it. */
    private void moveRook(Move m, boolean back) {
        int corner = m.to > m.from ? m.from + 3 : m.from - 4;
        int next = (m.from + m.to) / 2;
        int from = back ? next : corner, to = back ? corner : next;
        squares[to] = squares[from];
        squares[from] = Piece.EMPTY;
    }

    private static int castleBits(int sq) {
        switch (sq) {
            case 0: return A1_CASTLE;
            case 7: return H1_CASTLE;
            case 4: return A1_CASTLE | H1_CASTLE;
            case 56: return A8_CASTLE;
            case 63: return H8_CASTLE;
            case 60: return A8_CASTLE | H8_CASTLE;
            default: return 0;
        }
    }
}
