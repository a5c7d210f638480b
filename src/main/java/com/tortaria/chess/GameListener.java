/*
 * Callbacks for a game's lifecycle: starting from a Game or from OfflineOptions, quitting, and
 * reacting when the opponent disconnects or changes.
 */
package com.tortaria.chess;

import game.Game;

import user.User;

public interface GameListener {

    public boolean isGameRunning();

    public void startGame(final Game game);

    public void startGame(final OfflineOptions options);

    public void quitGame(final boolean fromLeave);

    public void onOpponentDisconnect(final User opponent);
    public void onOpponentChange(final User newOpponent);
}
