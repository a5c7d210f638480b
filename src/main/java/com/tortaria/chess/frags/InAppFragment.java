/*
 * Lists in-app products in a swipe list whose content arrives only by push. onAttach casts the
 * host activity to DataDelegate, NavDelegate and InAppAdapter.InAppListener, logging any cast that
 * fails, and registers the fragment as a data listener; onDetach reverses this. When
 * onInAppAvailable receives products, it builds an adapter with the activity's InAppListener and
 * stops the spinner. All other data callbacks are ignored.
 */
package com.tortaria.chess.frags;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DataListener;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.R;
import com.tortaria.chess.adapter.InAppAdapter;

import dalrotix.engine.Move;

import de.torvivex.inapp.InAppProduct;

import game.Game;

import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

/**
 * Lists the available in-app products.
 */
public class InAppFragment extends SwipeRefreshListFragment implements DataListener {
    private NavDelegate navDelegate;
    private DataDelegate dataDelegate;
    /**
     * The host activity itself, handed to the adapter; null when the activity does not implement
     * InAppAdapter.InAppListener, and again after onDetach.
     */
    private InAppAdapter.InAppListener inAppListener;

    public static Fragment getInstance() {
        return new InAppFragment();
    }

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
        return R.layout.frag_swipe_refresh_list;
    }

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

        try {
            inAppListener = (InAppAdapter.InAppListener) context;
        } catch (final ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement InAppListener");
        }

        // Registration depends only on the DataDelegate cast; without it the fragment is not
        // registered for data callbacks at all.
        if (dataDelegate != null)
            dataDelegate.addDataListener(this);
    }

    /**
     * Unregisters first, then drops all three activity references.
     */
    public void onDetach() {
        super.onDetach();

        if (dataDelegate != null)
            dataDelegate.removeDataListener(this);

        dataDelegate = null;
        navDelegate = null;
        inAppListener = null;
    }

    /**
     * Hiding at once stops the spinner a swipe just started; the list changes only when
     * onInAppAvailable is called.
     */
    public void onRefresh() {
        // do nothing here, there is no active refresh for this fragment
        hideRefresh();
    }

    public int[] refreshColors() {
        return new int[]{
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark
        };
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
    public void onInAppAvailable(List<InAppProduct> products) {
        // A null list returns early and keeps the current adapter, while an empty list still
        // replaces it.
        if (products == null)
            return;

        setAdapter(InAppAdapter.fromItemList(getActivity(), products, inAppListener));
        hideRefresh();
    }
}
