/*
 * Shows the user's friends in a swipe-to-refresh list fed by the host's DataDelegate. On attach
 * the fragment takes its delegates from the host and registers as a data listener. A
 * pull-to-refresh asks the delegate to reload friends, and the list is rebuilt when the delegate
 * calls onFriendsUpdated. All other data callbacks are ignored. The layout and view ids at the end
 * tell the base class which views hold the list, the refresh container and the empty state. The
 * class is left abstract; the concrete subclass supplies onInAppAvailable.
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
import com.tortaria.chess.adapter.FriendListAdapter;

import dalrotix.engine.Move;

import game.Game;

import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

public abstract class FriendListFragment extends SwipeRefreshListFragment implements DataListener {

    private DataDelegate dataDelegate;
    private NavDelegate navDelegate;

    /**
     * Each delegate is taken by casting the host context. A host lacking an interface only
     * produces a log entry, and that field stays null. The fragment registers for data only when
     * DataDelegate was obtained.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            dataDelegate = (DataDelegate) context;
        } catch (ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement DataDelegate");
        }

        try {
            navDelegate = (NavDelegate) context;
        } catch (ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement NavDelegate");
        }

        if(dataDelegate != null){
            dataDelegate.addDataListener(this);
        }
    }


    /**
     * Unregisters the listener added in onAttach, then drops both delegate references.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if(dataDelegate != null){
            dataDelegate.removeDataListener(this);
        }


        dataDelegate = null;
        navDelegate = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * These are color resource ids, not resolved color values; the accent color is listed twice.
     */
    @Override
    public int[] refreshColors() {
        return new int[]{R.color.colorAccent, R.color.colorPrimary,
                R.color.colorAccent, R.color.colorPrimaryDark};
    }

    /**
     * The list itself is rebuilt only when the delegate later calls onFriendsUpdated.
     */
    @Override
    public void onRefresh() {
        dataDelegate.updateFriends();
    }

    @Override
    public void onFriendsUpdated(List<User> friends) {
        // A null list leaves both the current adapter and the refresh indicator unchanged.
        if(friends == null){
            return;
        }
        // Every update builds a fresh adapter from the whole list instead of changing the old one.
        FriendListAdapter adapter =
                FriendListAdapter.fromUserList(getActivity(), friends, false, dataDelegate, navDelegate);
        setAdapter(adapter);
        hideRefresh();
    }

    /**
     * Updates other than the friend list are not used by this screen.
     */
    @Override
    public void onUserUpdated(User user) {

    }

    @Override
    public void onRanksUpdated(List<User> users) {

    }

    @Override
    public void onLobbyInfoUpdated(LobbyInfo lobbyInfo) {

    }

    @Override
    public void onGamesUpdated(List<Game> games) {

    }

    @Override
    public void onMoveReceived(Move move) {

    }

    @Override
    public void onChatReceived(ChatMessageResponse.ChatMessage chatMessage) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_friends, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * These ids tell the base class which layout and views to use for the list, the swipe
     * container and the empty view.
     */
    @Override
    public int layoutRes() {
        return R.layout.frag_friends_list;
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
    public int emptyViewRes() {
        return R.id.emptyView;
    }
}
