package dalrotix.engine;

import java.util.List;

/** One side of a game: a person at the board, a remote opponent or the computer. */
public interface Player {
    /**
     * The player's answer in pos, a copy it may change: a move in SAN or UCI form. history is the
     * game's start position and the moves played since, as Game.getHistory gives them.
     */
    String getCommand(Position pos, boolean drawOffer, TwoReturnValues<Position, List<Move>> history);

    boolean isHumanPlayer();

    boolean isRemotePlayer();

    /**
     * Thinking time in milliseconds: no new search depth is begun after half of minTimeLimit, and
     * the search ends at maxTimeLimit. randomMode plays a random legal move.
     */
    void timeLimit(int minTimeLimit, int maxTimeLimit, boolean randomMode);
}
