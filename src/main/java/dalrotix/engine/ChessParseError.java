package dalrotix.engine;

/** Thrown for a FEN string that does not describe a position. */
public class ChessParseError extends Exception {
    public ChessParseError(String message) {
        super(message);
    }
}
