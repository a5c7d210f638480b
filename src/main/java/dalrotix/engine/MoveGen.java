/*
 * Generates moves on a board indexed file + 8 * rank, from a1 = 0 to h8 = 63. pseudoLegalMoves
 * sends each piece of the side to move to leaps, slides, castles or pawnMoves, which append to a
 * MoveList. isLegal plays a move, asks attacked whether the mover's king is hit, and takes the
 * move back. attacked looks outward from the target square for knights and along the eight rays
 * for the first piece on each. removeIllegal and legalMoves combine these steps, while
 * ComputerPlayer tests legality one move at a time.
 */
package dalrotix.engine;

/**
 * Generates the moves of the side to move and sorts out those that leave its own king in check.
 */
public class MoveGen {
    /**
     * Holds at most 256 moves; size counts the filled entries, and any entries beyond it are left
     * over.
     */
    public static class MoveList {
        public Move[] m = new Move[256];
        public int size;

        void add(int from, int to, int promoteTo) {
            m[size++] = new Move(from, to, promoteTo);
        }
    }

    /** File and rank steps: the first four are rook directions, the last four bishop directions. */
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

    /** All moves of the side to move, including those that leave its king in check. */
    public MoveList pseudoLegalMoves(Position pos) {
        MoveList list = new MoveList();
        for (int sq = 0; sq < 64; sq++) {
            int p = pos.squares[sq];
            // Empty squares and the opponent's pieces are skipped.
            if (p == Piece.EMPTY || Piece.isWhite(p) != pos.whiteMove)
                continue;
            switch (Piece.kind(p)) {
                case Piece.WKING:
                    // The king uses the eight direction steps as single leaps.
                    leaps(pos, sq, DIRECTIONS, list);
                    castles(pos, sq, list);
                    break;
                case Piece.WQUEEN:
                    slides(pos, sq, 0, 8, list);
                    break;
                case Piece.WROOK:
                    slides(pos, sq, 0, 4, list);
                    break;
                case Piece.WBISHOP:
                    slides(pos, sq, 4, 8, list);
                    break;
                case Piece.WKNIGHT:
                    leaps(pos, sq, KNIGHT_STEPS, list);
                    break;
                // Only pawns reach this case, because empty squares were skipped above.
                default:
                    pawnMoves(pos, sq, list);
            }
        }
        return list;
    }

    /** Keeps only the moves that do not leave the mover's king in check; pos is not changed. */
    public static void removeIllegal(Position pos, MoveList list) {
        // Legality is tested on a copy, and the kept moves are packed to the front in their order.
        Position p = new Position(pos);
        UndoInfo ui = new UndoInfo();
        int n = 0;
        for (int i = 0; i < list.size; i++)
            if (isLegal(p, list.m[i], ui))
                list.m[n++] = list.m[i];
        list.size = n;
    }

    public static boolean inCheck(Position pos) {
        return attacked(pos, pos.whiteMove ? pos.wKingSq : pos.bKingSq, !pos.whiteMove);
    }

    static MoveList legalMoves(Position pos) {
        MoveList list = new MoveGen().pseudoLegalMoves(pos);
        removeIllegal(pos, list);
        return list;
    }

    /** Plays and takes back the pseudo-legal move m, telling whether it keeps the mover's king safe. */
    static boolean isLegal(Position pos, Move m, UndoInfo ui) {
        pos.makeMove(m, ui);
        // makeMove has passed the turn, so the mover's king belongs to the side not to move, and
        // the attacker is the side now to move.
        boolean legal = !attacked(pos, pos.whiteMove ? pos.bKingSq : pos.wKingSq, pos.whiteMove);
        pos.unMakeMove(m, ui);
        return legal;
    }

    /** Whether a piece of the given colour attacks sq. */
    static boolean attacked(Position pos, int sq, boolean byWhite) {
        int knight = Piece.make(Piece.WKNIGHT, byWhite);
        // Knight steps are symmetric, so stepping out from sq finds any knight that could jump to
        // it.
        for (int[] step : KNIGHT_STEPS) {
            int t = step(sq, step);
            if (t >= 0 && pos.squares[t] == knight)
                return true;
        }
        for (int d = 0; d < 8; d++) {
            int t = sq;
            boolean near = true;
            while ((t = step(t, DIRECTIONS[d])) >= 0) {
                int p = pos.squares[t];
                if (p != Piece.EMPTY) {
                    int kind = Piece.kind(p);
                    // On each ray only the first piece counts: a queen anywhere, a rook on the
                    // four straight rays or a bishop on the diagonals, and, next to sq, a king or
                    // a pawn. E.g. a white pawn on d3 attacks e4: from e4 the ray (-1,-1) has a
                    // negative rank step, which matches byWhite true.
                    if (Piece.isWhite(p) == byWhite && (kind == Piece.WQUEEN || kind == (d < 4 ? Piece.WROOK : Piece.WBISHOP)
                            || near && (kind == Piece.WKING || kind == Piece.WPAWN && d >= 4 && (DIRECTIONS[d][1] < 0) == byWhite)))
                        return true;
                    // Any piece blocks the ray beyond it.
                    break;
                }
                near = false;
            }
        }
        return false;
    }

    /** The square one step away from sq, or -1 off the board. */
    private static int step(int sq, int[] step) {
        int file = (sq & 7) + step[0], rank = (sq >> 3) + step[1];
        // File and rank are bounded separately, so stepping right from h1 gives -1 instead of
        // wrapping to a2.
        return (file < 0 || file > 7 || rank < 0 || rank > 7) ? -1 : file + 8 * rank;
    }

    private static boolean enemyOrEmpty(Position pos, int sq) {
        int p = pos.squares[sq];
        return p == Piece.EMPTY || Piece.isWhite(p) != pos.whiteMove;
    }

    private static void leaps(Position pos, int sq, int[][] steps, MoveList list) {
        for (int[] step : steps) {
            int to = step(sq, step);
            if (to >= 0 && enemyOrEmpty(pos, to))
                list.add(sq, to, Piece.EMPTY);
        }
    }

    private static void slides(Position pos, int sq, int firstDir, int endDir, MoveList list) {
        for (int d = firstDir; d < endDir; d++) {
            int to = sq;
            // The slide ends at the board's edge or before an own piece, and an enemy piece is
            // added as a capture before the slide ends.
            while ((to = step(to, DIRECTIONS[d])) >= 0 && enemyOrEmpty(pos, to)) {
                list.add(sq, to, Piece.EMPTY);
                if (pos.squares[to] != Piece.EMPTY)
                    break;
            }
        }
    }

    /** Castling: king and rook unmoved, squares between empty, king not in, through or into check. */
    private static void castles(Position pos, int sq, MoveList list) {
        boolean white = pos.whiteMove;
        // Bits 1 and 2 of castleMask hold white's rights and bits 4 and 8 black's; there is no
        // castling off e1/e8, without a right, or while in check.
        if (sq != (white ? 4 : 60) || (pos.castleMask & (white ? 3 : 12)) == 0 || attacked(pos, sq, !white))
            return;
        int rook = Piece.make(Piece.WROOK, white);
        int[] s = pos.squares;
        // Kingside needs f and g empty, the own rook on h, and f and g, the squares the king
        // passes and lands on, not attacked.
        if ((pos.castleMask & (white ? Position.H1_CASTLE : Position.H8_CASTLE)) != 0 && s[sq + 1] == Piece.EMPTY
                && s[sq + 2] == Piece.EMPTY && s[sq + 3] == rook && !attacked(pos, sq + 1, !white) && !attacked(pos, sq + 2, !white))
            list.add(sq, sq + 2, Piece.EMPTY);
        // Queenside needs b, c and d empty and the rook on a, but only d and c must be unattacked,
        // because the king never stands on b.
        if ((pos.castleMask & (white ? Position.A1_CASTLE : Position.A8_CASTLE)) != 0 && s[sq - 1] == Piece.EMPTY
                && s[sq - 2] == Piece.EMPTY && s[sq - 3] == Piece.EMPTY && s[sq - 4] == rook
                && !attacked(pos, sq - 1, !white) && !attacked(pos, sq - 2, !white))
            list.add(sq, sq - 2, Piece.EMPTY);
    }

    private static void pawnMoves(Position pos, int sq, MoveList list) {
        boolean white = pos.whiteMove;
        int forward = white ? 8 : -8;
        int to = sq + forward;
        if (pos.squares[to] == Piece.EMPTY) {
            addPawnMove(list, sq, to, white);
            // A double step is allowed only from the starting rank, and only when the single step
            // was free.
            if ((sq >> 3) == (white ? 1 : 6) && pos.squares[to + forward] == Piece.EMPTY)
                list.add(sq, to + forward, Piece.EMPTY);
        }
        for (int side = -1; side <= 1; side += 2) {
            int file = (sq & 7) + side;
            // Drops captures that would wrap to the other edge of the board.
            if (file < 0 || file > 7)
                continue;
            int p = pos.squares[to + side];
            // The en passant square is empty, so it is tested separately from the enemy-piece
            // case.
            if (to + side == pos.epSquare || p != Piece.EMPTY && Piece.isWhite(p) != white)
                addPawnMove(list, sq, to + side, white);
        }
    }

    /** Adds the pawn move, as the four promotions when it reaches the last rank. */
    private static void addPawnMove(MoveList list, int from, int to, boolean white) {
        // Squares 0-7 and 56-63 are the first and last ranks; kinds WQUEEN to WKNIGHT give the
        // four promotions in the mover's colour.
        if (to < 8 || to >= 56) {
            for (int kind = Piece.WQUEEN; kind <= Piece.WKNIGHT; kind++)
                list.add(from, to, Piece.make(kind, white));
        } else {
            list.add(from, to, Piece.EMPTY);
        }
    }
}
