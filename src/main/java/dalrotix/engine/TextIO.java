/*
 * Converts between Position and text, always checking moves against MoveGen.legalMoves of the
 * given position. readFEN builds a position field by field and refuses a bad board, a wrong king
 * count or a side not to move that is in check; toFEN writes one back. moveToString writes a legal
 * move in SAN or long form plus its check mark, and stringToMove compares normalized input with
 * those same strings for each legal move. Piece codes are indexes into PIECE_CHARS.
 */
package dalrotix.engine;

/**
 * Reads and writes positions as FEN and moves as standard algebraic notation (SAN), long
 * algebraic notation or UCI strings.
 */
public class TextIO {
    static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /** FEN letter of each piece code. */
    private static final String PIECE_CHARS = " KQRBNPkqrbnp";

    public static Position readFEN(String fen) throws ChessParseError {
        // Placement and side to move are required; missing castling, en passant or counter fields
        // keep the Position defaults of none, -1, 0 and 1.
        String[] parts = fen.trim().split("\\s+");
        if (parts.length < 2)
            throw new ChessParseError("Too few fields: " + fen);
        Position pos = new Position();
        // Ranks are read from 8 down to 1, so a '/' is accepted only after exactly eight files,
        // and at the end rank must be 0 and file 8.
        int rank = 7, file = 0, wKings = 0, bKings = 0;
        for (char c : parts[0].toCharArray()) {
            int p = PIECE_CHARS.indexOf(c);
            if (c == '/' && file == 8 && rank > 0) {
                rank--;
                file = 0;
            } else if (c >= '1' && c <= '8' && file + c - '0' <= 8) {
                file += c - '0';
            } else if (p > 0 && file < 8 && (Piece.kind(p) != Piece.WPAWN || rank > 0 && rank < 7)) {
                pos.setPiece(file++ + 8 * rank, p);
                wKings += p == Piece.WKING ? 1 : 0;
                bKings += p == Piece.BKING ? 1 : 0;
            } else {
                throw new ChessParseError("Bad piece placement: " + parts[0]);
            }
        }
        if (rank != 0 || file != 8 || wKings != 1 || bKings != 1)
            throw new ChessParseError("Bad piece placement: " + parts[0]);
        if (!parts[1].equals("w") && !parts[1].equals("b"))
            throw new ChessParseError("Bad side to move: " + parts[1]);
        pos.whiteMove = parts[1].equals("w");
        if (parts.length > 2 && !parts[2].equals("-")) {
            for (char c : parts[2].toCharArray()) {
                // The letter's index in "QKqk" is the bit number: Q gives 1 (A1_CASTLE), K 2, q 4
                // and k 8. A repeated letter sets the same bit again.
                int bit = "QKqk".indexOf(c);
                if (bit < 0)
                    throw new ChessParseError("Bad castling rights: " + parts[2]);
                pos.castleMask |= 1 << bit;
            }
        }
        if (parts.length > 3 && !parts[3].equals("-")) {
            int ep = squareOf(parts[3]);
            if (ep < 0)
                throw new ChessParseError("Bad en passant square: " + parts[3]);
            // pawnSq is where the pawn that just double-stepped must stand. For "e6" with White to
            // move, ep = 44 and pawnSq = 36 (e5). The square is kept only on that rank, with a
            // black pawn on e5 and a white pawn on d5 or f5, the rule makeMove uses; otherwise it
            // is dropped without an error.
            int pawnSq = ep + (pos.whiteMove ? -8 : 8);
            if ((ep >> 3) == (pos.whiteMove ? 5 : 2) && pos.squares[pawnSq] == Piece.make(Piece.WPAWN, !pos.whiteMove)
                    && pos.epPossible(pawnSq))
                pos.epSquare = ep;
        }
        try {
            if (parts.length > 4)
                pos.halfMoveClock = Integer.parseInt(parts[4]);
            if (parts.length > 5)
                pos.fullMoveCounter = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            throw new ChessParseError("Bad move counters: " + fen);
        }
        if (MoveGen.attacked(pos, pos.whiteMove ? pos.bKingSq : pos.wKingSq, pos.whiteMove))
            throw new ChessParseError("The side not to move is in check: " + fen);
        return pos;
    }

    public static String toFEN(Position pos) {
        StringBuilder sb = new StringBuilder();
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int p = pos.squares[file + 8 * rank];
                if (p == Piece.EMPTY) {
                    empty++;
                } else {
                    if (empty > 0)
                        sb.append(empty);
                    empty = 0;
                    sb.append(PIECE_CHARS.charAt(p));
                }
            }
            if (empty > 0)
                sb.append(empty);
            if (rank > 0)
                sb.append('/');
        }
        sb.append(pos.whiteMove ? " w " : " b ");
        int length = sb.length();
        // Visiting H1, A1, H8, A8 gives the KQkq order. A bit's trailing-zero count is its index
        // in "QKqk": H1_CASTLE = 2 gives 1, 'K'. An unchanged length means no rights, so '-'
        // follows.
        for (int bit : new int[]{Position.H1_CASTLE, Position.A1_CASTLE, Position.H8_CASTLE, Position.A8_CASTLE})
            if ((pos.castleMask & bit) != 0)
                sb.append("QKqk".charAt(Integer.numberOfTrailingZeros(bit)));
        if (sb.length() == length)
            sb.append('-');
        sb.append(' ').append(pos.epSquare < 0 ? "-" : squareName(pos.epSquare));
        return sb.append(' ').append(pos.halfMoveClock).append(' ').append(pos.fullMoveCounter).toString();
    }

    static Position startPosition() {
        try {
            return readFEN(START_FEN);
        } catch (ChessParseError e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SAN ("Nf3", "exd5", "e8=Q+", "O-O#"), or with longForm the from square as well ("Ng1-f3",
     * "e4xd5"). A move that is not legal in pos comes back as its UCI string.
     */
    public static String moveToString(Position pos, Move move, boolean longForm) {
        // Only a move that sameAs finds among the legal moves gets SAN. plainString never adds "+"
        // or "#", so checkMark supplies it.
        MoveGen.MoveList legal = MoveGen.legalMoves(pos);
        for (int i = 0; i < legal.size; i++)
            if (move.sameAs(legal.m[i]))
                return plainString(pos, move, legal, longForm) + checkMark(pos, move);
        return moveToUCIString(move);
    }

    /**
     * The legal move in pos written as str in SAN, long form or UCI (check marks, "=" and
     * "0-0" for castling optional), or null.
     */
    public static Move stringToMove(Position pos, String str) {
        if (str == null)
            return null;
        // normalized drops "+#!?=" and turns each '0' into 'O', so "e8=Q+" becomes "e8Q" and "0-0"
        // becomes "O-O". The legal moves' strings are normalized the same way; UCI strings contain
        // none of these characters.
        String s = normalized(str.trim());
        MoveGen.MoveList legal = MoveGen.legalMoves(pos);
        for (int i = 0; i < legal.size; i++) {
            Move m = legal.m[i];
            if (s.equals(normalized(plainString(pos, m, legal, false))) || s.equals(normalized(plainString(pos, m, legal, true)))
                    || s.equals(moveToUCIString(m)))
                return m;
        }
        return null;
    }

    public static String moveToUCIString(Move move) {
        String s = squareName(move.from) + squareName(move.to);
        return move.promoteTo == Piece.EMPTY ? s : s + Character.toLowerCase(PIECE_CHARS.charAt(Piece.kind(move.promoteTo)));
    }

    /**
     * Parses "e2e4" or "e7e8q" without a position; a promotion gets the colour of the side that
     * reaches that rank. Null when malformed.
     */
    public static Move uciStringToMove(String str) {
        if (str == null || str.length() < 4 || str.length() > 5)
            return null;
        int from = squareOf(str.substring(0, 2)), to = squareOf(str.substring(2, 4));
        if (from < 0 || to < 0)
            return null;
        int promoteTo = Piece.EMPTY;
        if (str.length() == 5) {
            // Adding the index in "qrbn" to WQUEEN relies on the queen, rook, bishop and knight
            // codes following in PIECE_CHARS order. An unknown letter gives -1, a kind below
            // WQUEEN. (to >> 3) % 7 is 0 only on ranks 1 and 8. For "e7e8q", to = 60 >= 56, so the
            // queen is white.
            int kind = "qrbn".indexOf(Character.toLowerCase(str.charAt(4))) + Piece.WQUEEN;
            if (kind < Piece.WQUEEN || (to >> 3) % 7 != 0)
                return null;
            promoteTo = Piece.make(kind, to >= 56);
        }
        return new Move(from, to, promoteTo);
    }

    private static String plainString(Position pos, Move m, MoveGen.MoveList legal, boolean longForm) {
        int piece = pos.squares[m.from];
        int kind = Piece.kind(piece);
        if (kind == Piece.WKING && Math.abs(m.to - m.from) == 2)
            return m.to > m.from ? "O-O" : "O-O-O";
        boolean capture = pos.squares[m.to] != Piece.EMPTY || (kind == Piece.WPAWN && m.to == pos.epSquare);
        StringBuilder sb = new StringBuilder();
        if (kind != Piece.WPAWN)
            sb.append(PIECE_CHARS.charAt(kind));
        if (longForm) {
            sb.append(squareName(m.from));
        } else if (kind == Piece.WPAWN) {
            if (capture)
                sb.append(squareName(m.from).charAt(0));
        } else {
            // Other legal moves to the same square by an identical piece make the move ambiguous.
            // The file is written if it tells them apart, else the rank, else the whole square:
            // knights on b1 and f3 reaching d2 give "Nbd2", rooks on a1 and a5 reaching a3 give
            // "R1a3".
            boolean ambiguous = false, sameFile = false, sameRank = false;
            for (int i = 0; i < legal.size; i++) {
                Move o = legal.m[i];
                if (o.to == m.to && o.from != m.from && pos.squares[o.from] == piece) {
                    ambiguous = true;
                    sameFile |= (o.from & 7) == (m.from & 7);
                    sameRank |= (o.from >> 3) == (m.from >> 3);
                }
            }
            if (ambiguous)
                sb.append(!sameFile ? squareName(m.from).substring(0, 1)
                        : !sameRank ? squareName(m.from).substring(1) : squareName(m.from));
        }
        sb.append(capture ? "x" : longForm ? "-" : "").append(squareName(m.to));
        if (m.promoteTo != Piece.EMPTY)
            sb.append('=').append(PIECE_CHARS.charAt(Piece.kind(m.promoteTo)));
        return sb.toString();
    }

    /**
     * The move is played on a copy, so pos is unchanged. A check with no legal reply is mate.
     */
    private static String checkMark(Position pos, Move m) {
        Position p = new Position(pos);
        p.makeMove(m, new UndoInfo());
        if (!MoveGen.inCheck(p))
            return "";
        return MoveGen.legalMoves(p).size == 0 ? "#" : "+";
    }

    private static String normalized(String move) {
        return move.replaceAll("[+#!?=]", "").replace('0', 'O');
    }

    /**
     * File is sq & 7 and rank sq >> 3, so 28 gives "e4". squareOf is the inverse and returns -1
     * for anything else.
     */
    private static String squareName(int sq) {
        return "" + (char) ('a' + (sq & 7)) + (char) ('1' + (sq >> 3));
    }

    /** The square named like "e4", or -1. */
    private static int squareOf(String name) {
        if (name.length() != 2 || name.charAt(0) < 'a' || name.charAt(0) > 'h' || name.charAt(1) < '1' || name.charAt(1) > '8')
            return -1;
        return name.charAt(0) - 'a' + 8 * (name.charAt(1) - '1');
    }
}
