/*
 * Contract for the object that screens call to switch between game, lobby and invitation views,
 * request data refreshes, send moves, play sounds and show interstitials. It also takes three
 * kinds of listener, each through a paired add and remove method.
 */
package com.tortaria.chess;

import game.GameResult;
import game.Move;

import user.User;

public interface DataDelegate {
    public void changeToGame();

    public void changeToLobby();

    public void changeToInvitation();

    public void showProgress(final int duration);
    public void hideProgress(final int duration);
    public void reportResult(final GameResult result);

    public void updateFriends();
    public void updateRanks();
    public void updateUser();
    public void updateGames();

    /**
     * Map a country string and a rank number to an int for an image; the mapping is left to each
     * implementation.
     */
    public int imageForCC(final String country);
    public int imageForRank(final long rank);

    public void sendMove(final Move move);

    public void addDataListener(final DataListener listener);
    public void removeDataListener(final DataListener listener);

    public User getCurrentUser();

    public void playMoveSound();
    public void playHitSound();
    public void playTimeOutSound();
    public void playWinSound();

    public void addGameListener(final GameListener listener);

    public void removeGameListener(final GameListener listener);

    public void addConnectivityChangeListener(final ConnectivityChangeReceiver.ConnectivityChangeListener listener);

    public void removeConnectivityChangeListener(final ConnectivityChangeReceiver.ConnectivityChangeListener listener);

    public boolean showInterstitial(final String placement, final boolean loadNext);
}
