/*
 * Shows the current user's own statistics as a one-row list that can be refreshed by swiping, and
 * adds the user menu to the options menu. onAttach casts the host activity to DataDelegate and
 * NavDelegate and registers the fragment as a data listener; onDetach unregisters it. A swipe
 * calls updateUser, and onUserUpdated wraps the returned user in a list, rebuilds the adapter and
 * stops the spinner. Left abstract; the WithPayment subclass supplies onInAppAvailable.
 */
package com.tortaria.chess.frags;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DataListener;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.R;
import com.tortaria.chess.adapter.UserListAdapter;

import dalrotix.engine.Move;

import game.Game;

import java.util.ArrayList;
import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

/**
 * This is a more or less "static" list with the current statistics of the login-user.
 */
public abstract class UserFragment extends SwipeRefreshListFragment implements DataListener {
    private DataDelegate dataDelegate;
    private NavDelegate navDelegate;

    @Override
    public int emptyViewRes() {
        return R.id.emptyView;
    }

    @Override
    public int swipeContainerRes() {
        return R.id.swipe_container;
    }

    @Override
    public int recyclerRes() {
        return R.id.recyclerView;
    }

    @Override
    public int layoutRes() {
        return R.layout.frag_user;
    }

    /**
     * Each failed cast only logs; without the DataDelegate the fragment is not registered and
     * receives no data callbacks.
     */
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            dataDelegate = (DataDelegate) context;
        } catch (final ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement DataDelegate");
        }

        try {
            navDelegate = (NavDelegate) context;
        } catch (final ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement NavDelegate");
        }

        if (dataDelegate != null)
            dataDelegate.addDataListener(this);
    }

    public void onDetach() {
        super.onDetach();

        if (dataDelegate != null)
            dataDelegate.removeDataListener(this);

        dataDelegate = null;
        navDelegate = null;
    }

    /**
     * Opting into the options menu is what makes onCreateOptionsMenu below get called.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public int[] refreshColors() {
        return new int[]{
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        };
    }

    /**
     * Only requests the user; the spinner stops when onUserUpdated arrives.
     */
    public void onRefresh() {
        dataDelegate.updateUser();
    }

    @Override
    public void onMoveReceived(Move move) {

    }

    @Override
    public void onRanksUpdated(List<User> ranks) {

    }

    @Override
    public void onFriendsUpdated(List<User> friends) {

    }

    @Override
    public void onUserUpdated(User user) {
        // A null user returns early and leaves the previous row and the spinner as they were.
        if (user == null)
            return;

        // Wrapped in a one-element list so the same UserListAdapter as the rank list can show it;
        // the flag is true here, where the rank list passes false.
        final List<User> list = new ArrayList<>();
        list.add(user);

        setAdapter(UserListAdapter.fromUserList(getActivity(),
                list,
                true,
                dataDelegate,
                navDelegate));
        hideRefresh();
    }

    @Override
    public void onChatReceived(ChatMessageResponse.ChatMessage chatMessage) {

    }

    @Override
    public void onGamesUpdated(List<Game> games) {

    }

    @Override
    public void onLobbyInfoUpdated(LobbyInfo lobbyInfo) {

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the user menu entries before the base class handles the menu.
        inflater.inflate(R.menu.menu_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
