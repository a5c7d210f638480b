package dalrotix.engine;

import java.util.List;

/** A person, at this device or (remote) at the other end of an online game. */
public class HumanPlayer implements Player {
    private final boolean remote;

    public HumanPlayer(boolean remote) {
        this.remote = remote;
    }

    /** A person's moves come from the board or the network, not from here. */
    @Override
    public String getCommand(Position pos, boolean drawOffer, TwoReturnValues<Position, List<Move>> history) {
        return "";
    }

    @Override
    public boolean isHumanPlayer() {
        return true;
    }

    @Override
    public boolean isRemotePlayer() {
        return remote;
    }

    @Override
    public void timeLimit(int minTimeLimit, int maxTimeLimit, boolean randomMode) {
    }
}
