package dalrotix.engine;

/**
 * Piece codes as stored in Position.squares: 0 is an empty square, 1-6 the white and 7-12 the
 * black king, queen, rook, bishop, knight and pawn.
 */
public class Piece {
    public static final int EMPTY = 0;
    public static final int WKING = 1;
    public static final int WQUEEN = 2;
    public static final int WROOK = 3;
    public static final int WBISHOP = 4;
    public static final int WKNIGHT = 5;
    public static final int WPAWN = 6;
    public static final int BKING = 7;
    public static final int BQUEEN = 8;
    public static final int BROOK = 9;
    public static final int BBISHOP = 10;
    public static final int BKNIGHT = 11;
    public static final int BPAWN = 12;

    public static boolean isWhite(int piece) {
        return piece >= WKING && piece <= WPAWN;
    }

    /** The white code of the same kind of piece, so that WKING..WPAWN name the kinds. */
    static int kind(int piece) {
        return piece > WPAWN ? piece - 6 : piece;
    }

    /** The piece of the given kind in the colour asked for. */
    static int make(int kind, boolean white) {
        return white ? kind : kind + 6;
    }
}
