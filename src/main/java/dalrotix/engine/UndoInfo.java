package dalrotix.engine;

/**
 * The unmake information needed to reverse the toggling (moving) of a chess
 * piece.
 *
 */
public class UndoInfo {
    /**
     * Fields are package-private, so only dalrotix.engine code can fill or read them.
     */
    int capturedPiece;
    int epSquare;
    int castleMask;
    int halfMoveClock;
}
