/*
 * Callbacks, registered through DataDelegate.addDataListener, that deliver updated user, friends,
 * ranks, games, lobby info, chat messages, in-app products and received moves.
 */
package com.tortaria.chess;

import dalrotix.engine.Move;

import de.torvivex.inapp.InAppProduct;

import game.Game;

import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

public interface DataListener {
    public void onUserUpdated(final User user);

    public void onFriendsUpdated(final List<User> users);

    public void onRanksUpdated(final List<User> users);

    public void onGamesUpdated(final List<Game> games);

    /**
     * Takes dalrotix.engine.Move, not the game.Move that DataDelegate.sendMove uses.
     */
    public void onMoveReceived(final Move move);

    public void onLobbyInfoUpdated(final LobbyInfo info);

    public void onChatReceived(final ChatMessageResponse.ChatMessage chatMessage);

    public void onInAppAvailable(final List<InAppProduct> products);
}
