/*
 * Shows all users with their statistics in a pull-to-refresh list and scrolls to the current user.
 * onAttach casts the host activity to DataDelegate and NavDelegate and registers the fragment as a
 * data listener; onDetach unregisters it. A swipe calls updateRanks, and the reply comes back
 * through onRanksUpdated, which rebuilds the adapter and stops the spinner. Left abstract; the
 * WithPayment subclass supplies onInAppAvailable.
 */
package com.tortaria.chess.frags;

import android.content.Context;
import android.util.Log;

import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DataListener;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.R;
import com.tortaria.chess.adapter.UserListAdapter;

import dalrotix.engine.Move;

import game.Game;

import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

/**
 * This is a simple list-representation for all available users and their statistic.
 */
public abstract class RankListFragment extends SwipeRefreshListFragment implements DataListener {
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
        return R.layout.frag_ranks_list;
    }

    /**
     * A failed cast only logs and leaves that field null; the listener is registered only when the
     * DataDelegate cast worked.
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


    public int[] refreshColors() {
        return new int[]{
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        };
    }

    /**
     * Only requests fresh ranks; hideRefresh runs later in onRanksUpdated.
     */
    public void onRefresh() {
        dataDelegate.updateRanks();
    }

    @Override
    public void onMoveReceived(Move move) {
    }

    @Override
    public void onRanksUpdated(List<User> ranks) {
        if (ranks == null)
            return;

        // Builds a fresh adapter over the whole rank list with the flag false, where UserFragment
        // passes true for its single user.
        setAdapter(UserListAdapter.fromUserList(getActivity(),
                ranks,
                false,
                dataDelegate,
                navDelegate));
        // indexOf matches through User.equals and yields -1 when the current user is not in the
        // list; with the user at index 12, the list scrolls so row 12 is visible.
        scrollToPosition(ranks.indexOf(dataDelegate.getCurrentUser()));
        hideRefresh();
    }

    @Override
    public void onFriendsUpdated(List<User> friends) {
    }

    @Override
    public void onUserUpdated(User user) {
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
}
