package dalrotix.engine;

/**
 * A move from one square to another; promoteTo is the coloured piece a pawn becomes, or
 * Piece.EMPTY.
 */
public class Move {
    public int from;
    public int to;
    public int promoteTo;

    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    boolean sameAs(Move m) {
        return m != null && from == m.from && to == m.to && promoteTo == m.promoteTo;
    }
}
