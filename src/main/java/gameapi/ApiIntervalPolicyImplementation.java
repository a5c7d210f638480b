/*
 * A fixed ApiIntervalPolicy in which every interval is 2 seconds. The constructor builds the five
 * pairs once, and each getter returns the same immutable android.util.Pair on every call, so
 * callers share those instances. To change an interval, edit the matching assignment in the
 * constructor, since there are no setters.
 */
package gameapi;

import android.util.Pair;

import java.util.concurrent.TimeUnit;

public class ApiIntervalPolicyImplementation implements ApiIntervalPolicy {

    private Pair<Integer, TimeUnit> search;
    private Pair<Integer, TimeUnit> gameState;
    private Pair<Integer, TimeUnit> lobbyState;
    private Pair<Integer, TimeUnit> chat;
    private Pair<Integer, TimeUnit> invitation;

    /**
     * All five intervals are equal here; a pair's first value is the amount and its second is the
     * unit, so (2, SECONDS) means two seconds.
     */
    public ApiIntervalPolicyImplementation() {
        search = new Pair<>(2, TimeUnit.SECONDS);
        gameState = new Pair<>(2, TimeUnit.SECONDS);
        lobbyState = new Pair<>(2, TimeUnit.SECONDS);
        chat = new Pair<>(2, TimeUnit.SECONDS);
        invitation = new Pair<>(2, TimeUnit.SECONDS);
    }

    @Override
    public Pair<Integer, TimeUnit> search() {
        return search;
    }

    @Override
    public Pair<Integer, TimeUnit> gameState() {
        return gameState;
    }

    @Override
    public Pair<Integer, TimeUnit> lobbyState() {
        return lobbyState;
    }

    @Override
    public Pair<Integer, TimeUnit> chat() {
        return chat;
    }

    @Override
    public Pair<Integer, TimeUnit> invitation() {
        return invitation;
    }
}
