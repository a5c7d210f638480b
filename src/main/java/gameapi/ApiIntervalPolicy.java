/*
 * Declares, for each polled feature (search, game state, lobby state, chat, invitation), an
 * interval given as an amount plus its TimeUnit.
 */
package gameapi;

import android.util.Pair;

import java.util.concurrent.TimeUnit;

public interface ApiIntervalPolicy {

    Pair<Integer, TimeUnit> search();

    Pair<Integer, TimeUnit> gameState();

    Pair<Integer, TimeUnit> lobbyState();

    Pair<Integer, TimeUnit> chat();

    Pair<Integer, TimeUnit> invitation();

}
