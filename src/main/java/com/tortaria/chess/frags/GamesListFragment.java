/*
 * Shows the player's active games in a pull-to-refresh list, with lobby statistics and buttons
 * that start an online or offline game. onAttach casts the host activity to DataDelegate and
 * NavDelegate and registers the fragment as a data listener, and onDetach undoes both. A swipe
 * asks for a reload, and the reply arrives later through onGamesUpdated, which rebuilds the
 * adapter and stops the spinner. While the page is active, a handler loop wobbles the random-game
 * button every five seconds until onDeactivated or onDestroy clears it.
 */
package com.tortaria.chess.frags;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DataListener;
import com.tortaria.chess.DateFormatter;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.R;
import com.tortaria.chess.adapter.GameListAdapter;

import dalrotix.engine.Move;

import game.Game;

import java.util.List;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

/**
 * This fragment is used to show all active games and buttons to start an online or offline game.
 */
public abstract class GamesListFragment extends SwipeRefreshListFragment implements DataListener {
    private TextView tvUserValue, tvTimeValue;
    private Handler handler = new Handler();
    private DataDelegate dataDelegate;
    private NavDelegate navDelegate;
    private Button btnStartRandom;
    private final DateFormatter format = new DateFormatter("mm:ss");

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
        return R.layout.frag_games_list;
    }

    /**
     * Each failed cast only logs and leaves that delegate null; the listener is registered only
     * when the DataDelegate cast succeeded, so without it the fragment gets no data callbacks.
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

    /**
     * Unregisters before clearing the references so the data delegate stops calling a detached
     * fragment, and the nulls release the activity.
     */
    public void onDetach() {
        super.onDetach();

        if (dataDelegate != null)
            dataDelegate.removeDataListener(this);

        dataDelegate = null;
        navDelegate = null;
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvUserValue = view.findViewById(R.id.tvUsersValue);
        tvTimeValue = view.findViewById(R.id.tvTimeValue);

        btnStartRandom = view.findViewById(R.id.btnStartRandom);
        // Both buttons read navDelegate at click time, so a click after onDetach, or in an
        // activity lacking NavDelegate, does nothing.
        btnStartRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navDelegate != null)
                    navDelegate.startOnlineGame();
            }
        });

        final Button btnOffline = view.findViewById(R.id.btnStartOffline);
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navDelegate != null)
                    navDelegate.startOfflineGame();
            }
        });
    }

    /**
     * Only asks for a reload; the spinner keeps turning until onGamesUpdated calls hideRefresh.
     */
    public void onRefresh() {
        dataDelegate.updateGames();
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

    /**
     * A null list returns before touching the adapter, so the previous list and any running
     * spinner stay as they were; any non-null list, even an empty one, replaces the adapter.
     */
    @Override
    public void onGamesUpdated(List<Game> games) {
        if (games == null)
            return;

        setAdapter(GameListAdapter.fromGameList(getActivity(),
                games,
                dataDelegate,
                navDelegate));
        hideRefresh();
    }

    @Override
    public void onLobbyInfoUpdated(LobbyInfo lobbyInfo) {
        // The average waiting time is multiplied by 1000 before formatting with the mm:ss pattern;
        // if it is in seconds, 75 becomes 75000 milliseconds and reads 01:15.
        tvTimeValue.setText(format.timeToString(lobbyInfo.getAvgWaitingTime() * 1000L));
        // Shows searching players over all counted players; with 3 searching, 5 in the lobby and 2
        // in a game it reads 3/10.
        tvUserValue.setText(String.format("%d/%d",
                lobbyInfo.getUserSearching(),
                lobbyInfo.getUserInLobby() + lobbyInfo.getUserSearching() + lobbyInfo.getUserInGame()
        ));
    }

    /**
     * The isAdded check matters because the runnable reads resources for its duration. Each call
     * posts its own self-reposting runnable, and onDeactivated clears all of them at once.
     */
    public void onActivated() {
        // now add the stupid animation
        if (!isAdded())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shrinks to 90 percent and back twice on both axes, played together so the button
                // scales evenly.
                final ObjectAnimator animatorX = ObjectAnimator.ofFloat(btnStartRandom,
                        "scaleX",
                        1.0f, .9f, 1.0f, .9f, 1.0f);
                final ObjectAnimator animatorY = ObjectAnimator.ofFloat(btnStartRandom,
                        "scaleY",
                        1.0f, .9f, 1.0f, .9f, 1.0f);

                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animatorX, animatorY);
                animSet.setDuration(getResources().getInteger(R.integer.wobble_duration));
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.start();

                // Reposts itself, so the wobble repeats every 5000 ms until the handler queue is
                // cleared.
                handler.postDelayed(this, 5000L);
            }
        });
    }

    public void onDeactivated() {
        // remove the stupid animation
        if (!isAdded())
            return;

        // A null token removes every pending runnable and message on this handler, ending each
        // wobble loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the wobble loop when the fragment is destroyed, even when it is no longer added.
        handler.removeCallbacksAndMessages(null);
    }
}
