/*
 * Central abstract activity of the chess app. It wires a GameApi whose server results all arrive
 * in one anonymous response listener. That listener passes them on to the registered DataListener
 * and GameListener sets and moves an ApiFSM between lobby, invitation and game states. Subclasses
 * fill the page list in initFragments, which onCreate calls first; pages are shown in a
 * non-swipeable view pager, and drawer taps, menu items and dialogs all route back here.
 * Connectivity changes start or pause the FSM. onPause also stops the FSM, queues four reminder
 * notifications and pauses push and sound. The sound, push and chat switches and the last offline
 * game options are kept in private SharedPreferences named after the package.
 */
package com.tortaria.chess;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.StateViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.tortaria.chess.FSM.ApiFSM;
import com.tortaria.chess.FSM.GameState;
import com.tortaria.chess.FSM.InvitationState;
import com.tortaria.chess.FSM.LobbyState;
import com.tortaria.chess.adapter.NavigationDrawerAdapter;
import com.tortaria.chess.adapter.PromotionAdapter;
import com.tortaria.chess.adapter.TimeAdapter;
import com.tortaria.chess.frags.FragmentChangeListener;
import com.tortaria.chess.messaging.GCMFirebase;
import com.tortaria.chess.messaging.LocalNotificationManager;
import com.tortaria.chess.recycler.EmptyViewRecycler;
import com.tortaria.chess.sound.SoundManager;
import com.tortaria.chess.views.InfoDrawer;
import com.tortaria.chess.views.NavigationDrawer;
import com.tortaria.chess.views.ViewAnimator;

import dalrotix.engine.TextIO;

import game.Game;
import game.GameResult;
import game.Move;

import gameapi.GameApi;
import gameapi.GameApiImplementation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import response.LobbyInfo;
import response.ServerResponseListenerImplementation;
import response.Status;
import response.apiresponse.ChatMessageResponse;
import response.apiresponse.GetGameHistoryResponse;

import user.User;

/**
 * Acts as its own connectivity listener, data and navigation delegate, drawer selection listener,
 * dialog factory and push listener, so fragments and views reach every service through this one
 * object.
 */
public abstract class MainActivityChess extends AppCompatActivity
        implements ConnectivityChangeReceiver.ConnectivityChangeListener, DataDelegate, NavDelegate, NavigationDrawer.NavigationSelectionListener, DialogFactory, GCMFirebase.GCMListener
{
    /**
     * Built with this activity as its listener. It is registered in onResume and unregistered in
     * onPause, so connectivity callbacks arrive only while the activity is in the foreground.
     */
    private final ConnectivityChangeReceiver connectivityChangeReceiver     = new ConnectivityChangeReceiver(this);
    /**
     * Receives each connectivity change after the activity has handled it itself.
     */
    private final Set<ConnectivityChangeReceiver.ConnectivityChangeListener> connectivityListener = new HashSet<>();
    /**
     * Hash sets, so adding a listener twice has no effect and the order in which listeners are
     * notified is unspecified.
     */
    protected final Set<DataListener> dataListener                          = new HashSet<>();
    protected final Set<GameListener> gameListener                          = new HashSet<>();
    /**
     * Filled by the subclass in initFragments. A fragment's index is its pager position, and the
     * pager adapter, showPage and the title arrays are all indexed by that position.
     */
    protected final List<Fragment> fragments                                = new ArrayList<>();
    public static final String TAG                                          = MainActivityChess.class.getName();

    protected GameApi api;
    /**
     * Every server result lands here. Each callback either turns the result into UI feedback or
     * forwards it to the listener sets; several also move the FSM or the search dialog.
     */
    private final ServerResponseListenerImplementation responseListener     = new ServerResponseListenerImplementation()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Log.e(TAG, "ERROR : " + error.getMessage());
        }

        @Override
        public void onError(Status status)
        {
            Log.e(TAG, "Error : " + status.getMessage());

            // Starts with the raw server message. Each matching phrase below replaces it, a later
            // match wins over an earlier one, and a message that matches nothing is shown
            // unchanged.
            String errorMessage = status.getMessage();

            if (status.isError("can not add myself as friend"))
                errorMessage = getString(R.string.error_cant_add_yourself);

            if (status.isError("name already exists"))
                errorMessage = getString(R.string.name_already_exists);

            if (status.isError("auth failed"))
                errorMessage = getString(R.string.credentials_wrong);

            // The three login failures (auth failed, unknown user name, wrong password) all map to
            // the same credentials message.
            if (status.isError("login with username and password failed (userName not found)"))
                errorMessage = getString(R.string.credentials_wrong);

            if (status.isError("login with username and password failed (password wrong)"))
                errorMessage = getString(R.string.credentials_wrong);

            getToast(errorMessage).show();
            // Hides the progress overlay that removeFriend or a reconnect may have shown, so a
            // failed request does not leave the spinner up.
            hideProgress(getResources().getInteger(R.integer.fadeout_duration));
        }

        @Override
        public void onUserRegistration(User user)
        {
            Log.d(TAG, "Register : " + user.name());

            // Only asks for the user again. The follow-up work happens in onUserUpdate when that
            // answer arrives.
            updateUser();
        }

        @Override
        public void onLobbyInfo(LobbyInfo lobbyInfo)
        {
            for (DataListener listener : dataListener)
                listener.onLobbyInfoUpdated(lobbyInfo);
        }

        @Override
        public void onUserUpdate(User user)
        {
            Log.d(TAG, "Update : " + user.name());

            // A loaded user is the point where online work begins. The FSM is resumed, ranks,
            // games and friends are requested (their results come back through onRanks, onHistory
            // and onFriends), and push is resumed. Listeners are then told, the progress overlay
            // fades out, and only last is the launch intent handled, so an invitation from a
            // notification is acted on only once a user exists.
            fsm().resume();
            updateRanks();
            updateGames();
            updateFriends();
            gcmManager.resume();

            for (DataListener listener : dataListener)
                listener.onUserUpdated(user);

            hideProgress(getResources().getInteger(R.integer.fadeout_duration));
            handleIntent(getIntent());
        }

        @Override
        public void onRanks(List<User> ranks)
        {
            Log.d(TAG, "Ranks : " + ranks.size());

            for (DataListener listener : dataListener)
                listener.onRanksUpdated(ranks);
        }

        @Override
        public void onHistory(GetGameHistoryResponse history)
        {
            Log.d(TAG, "History : " + history.size());

            for (DataListener listener : dataListener)
                listener.onGamesUpdated(history);
        }

        @Override
        public void onFriends(List<User> friends)
        {
            Log.d(TAG, "Friends : " + friends.size());

            for (DataListener listener : dataListener)
                listener.onFriendsUpdated(friends);
        }

        @Override
        public void onMovesReceived(List<Move> moves)
        {
            // The sound plays once per batch, not once per move.
            if (moves.size() > 0)
                playMoveReceivedSound();

            for (Move move : moves)
            {
                // Each move arrives as a UCI string and is converted to an engine move before
                // delivery. Every data listener gets the moves in the order the server sent them.
                dalrotix.engine.Move engineMove = TextIO.uciStringToMove(move.getMoveString());

                for (DataListener listener : dataListener)
                    listener.onMoveReceived(engineMove);
            }
        }

        @Override
        public void onChatMessage(List<ChatMessageResponse.ChatMessage> messages)
        {
            // With chat switched off, incoming messages are dropped entirely: no sound and no
            // delivery.
            if (!isChatEnabled())
                return;

            if (messages.size() > 0)
                playMessageReceivedSound();

            for (ChatMessageResponse.ChatMessage message : messages)
            {
                for (DataListener listener : dataListener)
                    listener.onChatReceived(message);
            }
        }

        @Override
        public void onFriendAdded(User user)
        {
            Log.d(TAG, "Friend Added");

            getToast(getString(R.string.friend_added, user.name())).show();
        }

        @Override
        public void onFriendDelete(User user)
        {
            Log.d(TAG, "Friend Removed");

            hideProgress(getResources().getInteger(R.integer.fadeout_duration));
        }

        @Override
        public void onInvitationRejected(User user)
        {
            Log.d(TAG, "Invitation Rejected");

            // The search is cancelled and its dialog dismissed before the FSM goes back to the
            // lobby. The rejection notice is then shown with only an OK button.
            stopSearchMatch();
            changeToLobby();
            getConfirmationDialog(getString(R.string.invitation_rejected_message, user.name()), getString(android.R.string.ok), null, null).show();
        }

        @Override
        public void onInvitation(final User user, final boolean canStart)
        {
            // An invitation with canStart false is ignored without any feedback.
            if (canStart)
            {
                playInvitationReceivedSound();
                // The FSM enters the invitation state before the dialog appears. Accept starts a
                // search aimed at the inviter; deny tells the server and returns to the lobby.
                changeToInvitation();
                getInvitationDialog(user, getString(R.string.invitation_user_message, user.name()), getString(R.string.accept), getString(R.string.deny),
                        new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean accept)
                    {
                        if (accept)
                            startSearchMatch(user);
                        else
                            rejectInvitation();
                    }
                }).show();
            }
        }

        private void rejectInvitation()
        {
            api.rejectInvitation();
            changeToLobby();
        }

        @Override
        public void onMatchFound(Game game)
        {
            // The search dialog is closed first, even when the game turns out to be unusable.
            stopSearchMatch();

            // A game without an opponent is treated as an error: a toast is shown and the current
            // page stays, so listeners never see a half-filled game.
            if (game == null || game.getOpponent() == null)
            {
                getToast(getString(R.string.error_undetermined)).show();
                return;
            }

            for (GameListener listener : gameListener)
                listener.startGame(game);

            // Listeners start the game before the pager moves to the game page.
            showPage(gamePage);
        }

        @Override
        public void onOpponentChange(User newOpponent)
        {
            for (GameListener listener : gameListener)
                listener.onOpponentChange(newOpponent);
        }

        @Override
        public void onOpponentDisconnect(User user)
        {
            for (GameListener listener : gameListener)
                listener.onOpponentDisconnect(user);
        }

        @Override
        public void onRegularLeftGame()
        {
            // A regular leave tells listeners quitGame(true), while losing one's own connection
            // tells them quitGame(false).
            for (GameListener listener : gameListener)
                listener.quitGame(true);
        }

        @Override
        public void onOwnDisconnect()
        {
            for (GameListener listener : gameListener)
                listener.quitGame(false);
        }
    };
    /**
     * Holds at most one search dialog at a time. showSearchDialog sets it and hideSearchDialog
     * dismisses and clears it.
     */
    private Dialog searchMatchDialog;

    private StateViewPager viewPager;
    private DrawerLayout drawerLayout;
    private InfoDrawer infoDrawer;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Pager index of the game page. showPage calls fragments.get with it, so initFragments must
     * supply at least eight fragments.
     */
    private final int gamePage  = 7;

    private Dialog optionsDialog;
    /**
     * Set by the first back press and cleared again 2000 ms later. A second press inside that
     * window finishes the activity.
     */
    private boolean canFinish = false;
    private ApiFSM fsm;
    /**
     * Starts false and is set only by onConnectivityChange. onPrepareOptionsMenu uses it to show
     * or hide every menu item.
     */
    private boolean online;
    private SoundManager soundManager;
    private GCMFirebase gcmManager;

    /**
     * The three setters store under the keys "sound", "push" and "chat", which the matching
     * getters read.
     */
    private void setSoundEnabled(boolean enabled)
    {
        setOption("sound", enabled);
    }

    private void setPushEnabled(boolean enabled)
    {
        setOption("push", enabled);
    }

    private void setChatEnabled(boolean enabled)
    {
        setOption("chat", enabled);
    }

    private void setOption(String optionName, boolean value)
    {
        // apply() writes asynchronously, but the in-memory preferences update at once, so an
        // isEnabled call right after sees the new value.
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean(optionName, value).apply();
    }

    /**
     * Defaults until the user toggles them: sound off, push on, chat on.
     */
    private boolean isSoundEnabled()
    {
        return isEnabled("sound", false);
    }

    private boolean isPushEnabled()
    {
        return isEnabled("push", true);
    }

    private boolean isChatEnabled()
    {
        return isEnabled("chat", true);
    }

    private boolean isEnabled(String which, boolean defaultValue)
    {
        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(which, defaultValue);
    }

    @Override
    public void onGCMRegistration(String token, int version)
    {
        Log.d(TAG, "Token : " + token);

        // The new token and version go to the server first. updatePush then re-sends the user's
        // push preference, so a new token does not override a disabled setting.
        api.pushSendToken(token, version);
        updatePush();
    }

    /**
     * Creates an FSM in the lobby state if none exists yet. onCreate assigns one directly, so the
     * lazy path only matters for calls made before that.
     */
    private ApiFSM fsm()
    {
        if (fsm == null)
            fsm = new ApiFSM(api, new LobbyState());

        return fsm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "ONCREATE");

        // Runs before super.onCreate and setContentView, so the subclass must fill the list
        // without touching views. The list has to be complete before initViewPager builds the
        // adapter and sets the offscreen limit.
        initFragments();
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream, which is the stream the game sounds use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The response listener is passed in here, so every request made through api reports back
        // through responseListener.
        api                     = new GameApiImplementation(this, getString(R.string.requestUrl), responseListener);
        fsm                     = new ApiFSM(api, new LobbyState());
        gcmManager              = new GCMFirebase(this, this);
        AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
        soundManager            = new SoundManager(this, audioAttrib);

        // The layout must be set before the init steps below, because each of them looks up views
        // by id.
        setContentView(R.layout.activity_main);
        // Index 0 matches the pager's starting page, set at the end of initViewPager.
        setTitle(getResources().getStringArray(R.array.navigation_title)[0]);
        initDialogs();
        initNavDrawer();
        initDrawerLayout();
        initViewPager();
        showBackButton(true);
    }

    protected abstract void initFragments();

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initDialogs()
    {
        // Built once and reused for every offline start. Confirming moves to the game page and
        // then starts the game on each listener with the chosen options.
        optionsDialog = getOptionsDialog(new OptionsDialogCallback()
        {
            @Override
            public void callback(OfflineOptions options)
            {
                showPage(gamePage);

                for (GameListener listener : gameListener)
                    listener.startGame(options);
            }
        });
    }

    private void initNavDrawer()
    {
        List<NavigationDrawer.NavItem> items    =   new ArrayList<>();

        String[] titles         = getResources().getStringArray(R.array.navigation_title);
        TypedArray icons        = getResources().obtainTypedArray(R.array.navigation_icons);
        // Items are only built where both arrays have an entry. For example, 9 titles and 8 icons
        // give 8 items.
        int length              = Math.min(titles.length, icons.length());

        for (int i = 0;i < length;i++)
        {
            // Index 2 gets a second, play icon. It matches handleSmallButton, where a tap on that
            // small button at position 2 starts an online game.
            if (i == 2)
                items.add(new NavigationDrawer.TextIconNavItem(titles[i], icons.getDrawable(i), ContextCompat.getDrawable(this, R.drawable.ic_action_play)));
            else
                items.add(new NavigationDrawer.TextIconNavItem(titles[i], icons.getDrawable(i)));
        }

        // Every drawable was fetched inside the loop, so the typed array can be released here.
        icons.recycle();

        NavigationDrawer navigationDrawer   = findViewById(R.id.navigation_drawer);

        // The drawer views are looked up defensively; a layout without them simply skips this
        // setup.
        if (navigationDrawer != null)
        {
            NavigationDrawerAdapter adapter = NavigationDrawerAdapter.fromItemList(this, items, this);
            navigationDrawer.setAdapter(adapter);
        }

        infoDrawer = findViewById(R.id.info_drawer);

        if (infoDrawer != null)
        {
            infoDrawer.setDataDelegate(this);
            // Chat input is ignored while the info drawer has no opponent. Otherwise the text goes
            // to the opponent's id and is echoed locally as "name : text". The menu is then
            // invalidated.
            infoDrawer.setChatInputCallback(new InputDialogCallback()
            {
                @Override
                public void callback(String input)
                {
                    User opp = infoDrawer.user();

                    if (opp == null)
                        return;

                    api.sendChatMessage(opp.id(), input);
                    String chatLine = String.format("%s : %s", api.userManager().currentUser().name(), input);
                    infoDrawer.addChat(chatLine);
                    ActivityCompat.invalidateOptionsMenu(MainActivityChess.this);
                }
            });
        }
    }

    @Override
    public InfoDrawer infoDrawer()
    {
        return infoDrawer;
    }

    private void initDrawerLayout()
    {
        drawerLayout        = findViewById(R.id.drawer_layout);

        // Everything below, including drawerToggle, is only set up when the layout has a drawer.
        if (drawerLayout == null)
            return;

        // Keep the end drawer locked closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Passes 0 for both accessibility description resources.
        drawerToggle        = new ActionBarDrawerToggle(this, drawerLayout, 0, 0)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);

                // Hides the keyboard that chat typing may have left open in the info drawer.
                if (drawerView == infoDrawer)
                    infoDrawer.removeKeyboard();

                // Restores the page title from actionbar_title at the pager's current index,
                // replacing the app name set when the drawer opened.
                setTitle(getResources().getStringArray(R.array.actionbar_title)[viewPager.getCurrentItem()]);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                setTitle(getResources().getString(R.string.app_name));
                supportInvalidateOptionsMenu();
                NavigationDrawer navDrawer = findViewById(R.id.navigation_drawer);

                // Opening either drawer closes the other, so at most one is open at a time.
                if (drawerView == navDrawer)
                    drawerLayout.closeDrawer(infoDrawer);
                else if (drawerView == infoDrawer)
                    drawerLayout.closeDrawer(navDrawer);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    private void initViewPager()
    {
        viewPager           = findViewById(R.id.pager);

        // The limit is larger than the page count, so every page stays alive. Hidden pages keep
        // their views and stay registered as listeners.
        viewPager.setOffscreenPageLimit(fragments.size() + 1);
        // Swiping is disabled, so pages change only through showPage.
        viewPager.setPagingEnabled(false);
        viewPager.setScrollVelocity(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // actionbar_title needs one entry for each page position.
                String[] titles = getResources().getStringArray(R.array.actionbar_title);
                setTitle(titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Returns the pre-built instances from the list rather than creating new ones, so
                // listeners registered by those fragments stay valid.
                return fragments.get(position);
            }

            @Override
            public int getCount()
            {
                return fragments.size();
            }
        });

        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Aligns the toggle's indicator with the drawer state restored by super.onPostCreate.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(TAG, "ONSTART");
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "ONRESUME");
        super.onResume();

        // Cancels the four reminders, ids 0 to 3, that onPause queued, since the user is back.
        LocalNotificationManager manager = new LocalNotificationManager();
        manager.dequeueNotification(this, 0);
        manager.dequeueNotification(this, 1);
        manager.dequeueNotification(this, 2);
        manager.dequeueNotification(this, 3);

        // Paired with the unregister call in onPause. The FSM is started only from
        // onConnectivityChange, not directly here.
        registerReceiver(connectivityChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        soundManager.resume();
    }

    private void updatePush()
    {
        // Pushes the stored preference to the server, whichever way it is set.
        if (isPushEnabled())
            api.pushActivate();
        else
            api.pushDeactivate();
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "ONPAUSE");
        super.onPause();

        unregisterReceiver(connectivityChangeReceiver);

        // Pauses and then stops the FSM, the same sequence used when the connection drops.
        fsm().pause();
        fsm().stop();

        LocalNotificationManager manager = new LocalNotificationManager();
        // Schedules reminders 7, 14, 21 and 28 days out under ids 0 to 3, which onResume cancels
        // on return.
        manager.queueNotification(this, 0, 7, TimeUnit.DAYS);
        manager.queueNotification(this, 1, 14, TimeUnit.DAYS);
        manager.queueNotification(this, 2, 21, TimeUnit.DAYS);
        manager.queueNotification(this, 3, 28, TimeUnit.DAYS);

        gcmManager.pause();
        soundManager.pause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "ONSTOP");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "ONDESTROY");
    }

    /**
     * TYPE_NOT_CONNECTED means no connection. Any other value counts as connected.
     */
    @Override
    public void onConnectivityChange(int type)
    {
        // Every type except TYPE_NOT_CONNECTED counts as online.
        boolean connected = type != ConnectivityChangeReceiver.TYPE_NOT_CONNECTED;

        if (!connected)
        {
            // Going offline shows the warning and halts the FSM, the same way onPause does.
            online = false;
            showOfflineWarning(getResources().getInteger(R.integer.fadeIn_duration));
            fsm().pause();
            fsm().stop();
        }
        else
        {
            online = true;
            hideOfflineWarning(getResources().getInteger(R.integer.fadeout_duration));
            // The progress overlay stays up until onUserUpdate or onError hides it.
            showProgress(getResources().getInteger(R.integer.fadeIn_duration));
            fsm().start();
        }

        // Forces onPrepareOptionsMenu to run again so the menu follows the new online flag.
        ActivityCompat.invalidateOptionsMenu(this);

        // Forwards only after the activity's own state is updated, so listeners that query it see
        // the new value.
        for (ConnectivityChangeReceiver.ConnectivityChangeListener listener : connectivityListener)
            listener.onConnectivityChange(type);
    }

    @Override
    public void addConnectivityChangeListener(ConnectivityChangeReceiver.ConnectivityChangeListener listener)
    {
        // Ignores null and duplicate listeners; the remove method below likewise ignores null and
        // unknown ones.
        if (listener == null)
            return;

        if (connectivityListener.contains(listener))
            return;

        connectivityListener.add(listener);
    }

    @Override
    public void removeConnectivityChangeListener(ConnectivityChangeReceiver.ConnectivityChangeListener listener)
    {
        if (listener == null)
            return;

        if (!connectivityListener.contains(listener))
            return;

        connectivityListener.remove(listener);
    }

    @Override
    public void changeToLobby()
    {
        // Each state change hands the FSM a new state object.
        fsm().change(new LobbyState());
    }

    @Override
    public void changeToInvitation()
    {
        fsm().change(new InvitationState());
    }

    @Override
    public void changeToGame()
    {
        fsm().change(new GameState());
    }

    @Override
    public int imageForCC(String cc)
    {
        return api.imageForCC(MainActivityChess.this, cc);
    }

    @Override
    public int imageForRank(long rank)
    {
        return api.imageForRank(MainActivityChess.this, rank);
    }

    private void playSound(int soundRes)
    {
        // Only short effects respect the sound switch; playMusic below is not gated by it.
        if (!isSoundEnabled())
            return;

        soundManager.playSound(soundRes);
    }

    private void playMusic(int musicRes)
    {
        soundManager.playMusic(musicRes);
    }

    /* DATA DELEGATE */

    @Override
    public User getCurrentUser()
    {
        return api.userManager().currentUser();
    }

    @Override
    public void updateGames()
    {
        // Requires a current user. The history request is keyed by that user's id as a string, and
        // its result returns through onHistory.
        long userId = getCurrentUser().id();
        api.getGameHistory(String.valueOf(userId));
    }

    @Override
    public void updateRanks()
    {
        api.getRanks();
    }

    @Override
    public void updateUser()
    {
        api.updateUser();
    }

    @Override
    public void updateFriends()
    {
        api.getFriends();
    }

    @Override
    public void sendMove(Move move)
    {
        api.sendMove(move);
    }

    @Override
    public void reportResult(GameResult result)
    {
        // NONE reports nothing. ABORT leaves the current game instead of reporting a result. Every
        // other result is reported to the server.
        if (result == GameResult.NONE)
            return;

        if (result == GameResult.ABORT)
            api.leaveCurrentGame();
        else
            api.reportGameResult(result);
    }

    @Override
    public void addDataListener(DataListener listener)
    {
        if (listener == null)
            return;

        if (dataListener.contains(listener))
            return;

        dataListener.add(listener);
    }

    @Override
    public void removeDataListener(DataListener listener)
    {
        if (listener == null)
            return;

        if (!dataListener.contains(listener))
            return;

        dataListener.remove(listener);
    }

    @Override
    public void addGameListener(GameListener listener)
    {
        if (listener == null)
            return;

        if (gameListener.contains(listener))
            return;

        gameListener.add(listener);
    }

    @Override
    public void removeGameListener(GameListener listener)
    {
        if (listener == null)
            return;

        if (!gameListener.contains(listener))
            return;

        gameListener.remove(listener);
    }

    /* NAV DELEGATE */

    @Override
    public void goBack()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Inside the 2000 ms window the normal back action runs and finishes the activity.
        if (canFinish)
        {
            super.onBackPressed();
            return;
        }

        // The first press opens the left drawer, shows a hint and arms canFinish. The delayed task
        // below closes the drawer and disarms the flag again.
        drawerLayout.openDrawer(Gravity.LEFT);
        getToast(getString(R.string.push_again_to_quit)).show();
        canFinish = true;

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the cleanup once the activity is already finishing.
                if (isFinishing())
                    return;

                drawerLayout.closeDrawer(Gravity.LEFT);
                canFinish = false;
            }
        }, 2000);
    }

    @Override
    public void setTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    public void showBackButton(boolean show)
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setHomeButtonEnabled(show);
            actionBar.setDisplayShowHomeEnabled(show);
        }
    }

    @Override
    public void lockDrawer(int lockMode, int gravity)
    {
        drawerLayout.setDrawerLockMode(lockMode, gravity);

        // A drawer locked closed is also closed, so it cannot stay open while locked.
        if (lockMode == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            drawerLayout.closeDrawer(gravity);
    }

    @Override
    public void startOnlineGame()
    {
        Log.d(TAG, "Start Online");
        startSearchMatch();
    }

    @Override
    public void startOfflineGame()
    {
        Log.d(TAG, "Start Offline");
        optionsDialog.show();
    }

    @Override
    public void quitGame()
    {
        // Each listener is told quitGame(false), the same call used for the user's own disconnect.
        for (GameListener listener : gameListener)
            listener.quitGame(false);
    }

    @Override
    public void addFriend(User newFriend)
    {
        api.addFriend(newFriend.name());
    }

    @Override
    public void removeFriend(User friend)
    {
        // The overlay stays until onFriendDelete or onError hides it.
        showProgress(getResources().getInteger(R.integer.fadeIn_duration));
        api.removeFriend(friend.id());
    }

    @Override
    public void challenge(User user)
    {
        startSearchMatch(user);
    }

    @Override
    public void setKeepScreenOn(boolean on)
    {
        if (on)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopSearchMatch()
    {
        // Cancels on the server and then dismisses any open search dialog.
        api.cancelSearch(true);
        hideSearchDialog();
    }

    private void hideSearchDialog()
    {
        if (searchMatchDialog != null)
        {
            if (searchMatchDialog.isShowing())
                searchMatchDialog.dismiss();

            // Cleared even when the dialog was not showing, so the next search builds a fresh
            // dialog.
            searchMatchDialog = null;
        }
    }

    /**
     * Three ways to search. An open search shows a plain progress dialog, inviting a User shows an
     * invitation dialog with their stats, and inviting by id and name from a notification intent
     * shows a progress dialog with the invitation text.
     */
    private void startSearchMatch()
    {
        final String message = getString(R.string.searching_message);
        api.searchMatch();
        showSearchDialog(message);
    }

    private void startSearchMatch(User friend)
    {
        final String message = getString(R.string.invite_user_message, friend.name());
        api.searchMatch(friend.id());
        showSearchDialog(message, friend);
    }

    private void startSearchMatch(long userId, String userName)
    {
        final String message = getString(R.string.invite_user_message, userName);
        api.searchMatch(userId);
        showSearchDialog(message);
    }

    private void showSearchDialog(String message)
    {
        showSearchDialog(getProgressDialog(message, null, getString(android.R.string.cancel),
                new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean success)
                    {
                        // The only button is cancel, which reports false. It returns the FSM to
                        // the lobby and cancels the search.
                        if (!success)
                        {
                            changeToLobby();
                            stopSearchMatch();
                        }
                    }
                }));
    }

    private void showSearchDialog(String message, User friend)
    {
        showSearchDialog(getInvitationDialog(friend, message, null, getString(android.R.string.cancel),
                new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean success)
                    {
                        if (!success)
                        {
                            changeToLobby();
                            stopSearchMatch();
                        }
                    }
                }));
    }

    private void showSearchDialog(Dialog dialog)
    {
        // Every search puts the FSM into the invitation state, including a plain open search.
        changeToInvitation();

        // If a search dialog is already held, the passed dialog is dropped and the held one is
        // shown again.
        if (searchMatchDialog == null)
            searchMatchDialog = dialog;

        if (!searchMatchDialog.isShowing())
            searchMatchDialog.show();
    }

    private void showPage(int page)
    {
        // The outgoing page is told it is being deactivated before the switch. The incoming page
        // is then looked up from the pager's new current item and activated. For the same page,
        // both calls reach the same fragment.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());

        if (fragment != null && fragment instanceof FragmentChangeListener)
            ((FragmentChangeListener) fragment).onDeactivated();

        viewPager.setCurrentItem(page, true);

        fragment = fragments.get(viewPager.getCurrentItem());

        if (fragment != null && fragment instanceof FragmentChangeListener)
            ((FragmentChangeListener) fragment).onActivated();

    }

    /**
     * Re-tapping the current page does nothing unless its small button was tapped. A running game
     * must be confirmed away first.
     */
    @Override
    public void onNavigationSelected(final int position, final boolean isSmallButton)
    {
        // Drawers close first, even when the selection turns out to be ignored.
        drawerLayout.closeDrawers();

        // Tapping the page already shown does nothing, unless its small button was tapped.
        if (position == viewPager.getCurrentItem() && !isSmallButton)
            return;

        for (final GameListener listener : gameListener)
        {
            // Only the first running game prompts. OK quits that game and re-runs the same
            // selection, which checks the listeners again; cancel leaves everything as it was.
            if (listener.isGameRunning())
            {
                getConfirmationDialog(getString(R.string.quit_game), getString(android.R.string.ok), getString(android.R.string.cancel),
                        new BooleanDialogCallback()
                        {
                    @Override
                    public void callback(Boolean ok)
                    {
                        if (ok)
                        {
                            listener.quitGame(false);
                            onNavigationSelected(position, isSmallButton);
                        }
                    }
                }).show();
                return;
            }
        }

        if (isSmallButton)
            handleSmallButton(position);
        else
            showPage(position);
    }

    /**
     * Position 2 is the drawer item built with the extra play icon in initNavDrawer. A tap on that
     * icon searches for an online match instead of switching page.
     */
    private void handleSmallButton(int position)
    {
        // Only position 2 has a small-button action.
        if (position == 2)
            startOnlineGame();
    }

    /* MENU */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Every item, including the option toggles, is visible only while online.
        for (int i = 0;i < menu.size();i++)
            menu.getItem(i).setVisible(online);

        // Check marks are re-read from preferences each time the menu is prepared, so they always
        // show the stored values.
        menu.findItem(R.id.menu_game_options_pushenable).setChecked(isPushEnabled());
        menu.findItem(R.id.menu_game_options_chatenable).setChecked(isChatEnabled());
        menu.findItem(R.id.menu_game_options_soundenable).setChecked(isSoundEnabled());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the home button before the item switch is checked.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId())
        {
            // Both actions open the same info drawer, which holds both chat and moves.
            case R.id.action_show_chat:
            case R.id.action_show_moves:
            {
                drawerLayout.openDrawer(infoDrawer);
                return true;
            }
            case R.id.action_change_account:
            {
                // Two chained input dialogs ask for name and then password and pass both to
                // registerUser. getInputDialog already drops empty or blank input.
                getInputDialog(getString(R.string.enter_name), new InputDialogCallback()
                {
                    @Override
                    public void callback(final String input)
                    {
                        getInputDialog(getString(R.string.enter_password), new InputDialogCallback()
                        {
                            @Override
                            public void callback(String passWord)
                            {
                                api.registerUser(input, passWord);
                            }
                        }).show();
                    }
                }).show();
                return true;
            }
            case R.id.action_change_name:
            {
                getInputDialog(getString(R.string.enter_new_name), new InputDialogCallback()
                {
                    @Override
                    public void callback(String input)
                    {
                        api.setUserName(input);
                    }
                }).show();
                return true;
            }
            case R.id.action_change_password:
            {
                getInputDialog(getString(R.string.enter_new_password), new InputDialogCallback()
                {
                    @Override
                    public void callback(final String input)
                    {
                        getInputDialog(getString(R.string.repeat_new_password), new InputDialogCallback()
                        {
                            @Override
                            public void callback(String match)
                            {
                                // The new password is sent only when both entries match exactly
                                // after trimming. Otherwise a toast is shown and nothing is sent.
                                if (match.equals(input))
                                    api.setUserPassword(match);
                                else
                                    getToast(getString(R.string.password_not_equal)).show();
                            }
                        }).show();
                    }
                }).show();
                return true;
            }
            case R.id.action_create_account:
            {
                // Creating a new account needs confirmation and uses the no-argument registerUser.
                getConfirmationDialog(getString(R.string.are_you_sure), getString(android.R.string.ok), getString(android.R.string.cancel),
                        new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean yes)
                    {
                        if (yes)
                            api.registerUser();
                    }
                }).show();
                return true;
            }
            case R.id.action_add_friend:
            {
                getInputDialog(getString(R.string.enter_friend_name), new InputDialogCallback() {
                    @Override
                    public void callback(String input) {
                        api.addFriend(input);
                    }
                }).show();
                return true;
            }
            case R.id.action_new_game:
            {
                getConfirmationDialog(getString(R.string.start_game), getString(android.R.string.ok), getString(android.R.string.cancel),
                        new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean yes)
                    {
                        if (yes)
                        {
                            // Quits the running game before opening the options dialog for the new
                            // one.
                            quitGame();
                            startOfflineGame();
                        }
                    }
                }).show();
                return true;
            }
            case R.id.action_quit_game:
            {
                getConfirmationDialog(getString(R.string.quit_game), getString(android.R.string.ok), getString(android.R.string.cancel),
                        new BooleanDialogCallback()
                {
                    @Override
                    public void callback(Boolean yes)
                    {
                        if (yes)
                            quitGame();
                    }
                }).show();
                return true;
            }
            case R.id.menu_game_options_pushenable:
            {
                // Flips the stored value and sets the check mark from what was stored. Push also
                // re-sends the new setting to the server.
                setPushEnabled(!isPushEnabled());
                item.setChecked(isPushEnabled());
                updatePush();
                return true;
            }
            case R.id.menu_game_options_chatenable:
            {
                setChatEnabled(!isChatEnabled());
                item.setChecked(isChatEnabled());
                return true;
            }
            case R.id.menu_game_options_soundenable:
            {
                setSoundEnabled(!isSoundEnabled());
                item.setChecked(isSoundEnabled());
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* DIALOG FACTORY */

    @Override
    public Dialog getInputDialog(String title, final InputDialogCallback callback)
    {
        // Input text is trimmed. OK with empty text closes the dialog without calling back, while
        // the keyboard's done action on empty text keeps it open. A non-empty done action calls
        // back and then dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_edittext, null);
        final EditText input = dialogLayout.findViewById(R.id.etInput);

        builder.setView(dialogLayout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String text = input.getText().toString().trim();

                if (TextUtils.isEmpty(text))
                    return;

                callback.callback(text);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        final Dialog dialog = builder.create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String text = input.getText().toString().trim();

                    if (TextUtils.isEmpty(text))
                        return true;

                    callback.callback(text);
                    dialog.dismiss();
                }
                return true;
            }
        });

        // Focuses the field and opens the keyboard once the dialog is on screen, since before that
        // the field cannot take focus.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        });

        return dialog;
    }

    @Override
    public Dialog getConfirmationDialog(String title, String yes, String no, final BooleanDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        if (yes != null)
        {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(true);
                }
            });
        }

        if (no != null)
        {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(false);
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog getProgressDialog(String title, String yes, String no, final BooleanDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_progress, null);

        builder.setView(dialogLayout);

        if (yes != null)
        {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(true);
                }
            });
        }

        if (no != null)
        {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(false);
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog getInvitationDialog(User opponent, String title, String yes, String no, final BooleanDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_invitation, null);
        TextView tvPointsOnWin = dialogLayout.findViewById(R.id.tvPointsOnWin);
        TextView tvPointsOnLoss = dialogLayout.findViewById(R.id.tvPointsOnLoss);
        TextView tvPointsOnDraw = dialogLayout.findViewById(R.id.tvPointsOnDraw);

        TextView tvName = dialogLayout.findViewById(R.id.tvName);
        TextView tvRank = dialogLayout.findViewById(R.id.tvRank);
        TextView tvScore = dialogLayout.findViewById(R.id.tvPoints);

        ImageView ivRank = dialogLayout.findViewById(R.id.ivRank);
        ImageView ivFlag = dialogLayout.findViewById(R.id.ivFlag);

        // Always shows a sign and up to two decimals, so 5.5 gives "+5.5" and -3 gives "-3".
        NumberFormat format = new DecimalFormat("+#.##;-#.##");

        String name = opponent.name();
        tvName.setText(name);

        int flagId = imageForCC(opponent.cc());
        ivFlag.setImageResource(flagId);

        long rank = opponent.rank();
        int rankId = imageForRank(rank);
        ivRank.setImageResource(rankId);

        // Right-aligns to at least three characters, so 7 becomes "  7" and 1234 stays "1234".
        String textRank = String.format("%1$3s", String.valueOf(opponent.globalRank()));
        tvRank.setText(textRank);

        String textScore = String.format("%1$3s", String.valueOf(opponent.score()));
        tvScore.setText(textScore);

        tvPointsOnWin.setText(format.format(opponent.scoreVictory()));
        tvPointsOnLoss.setText(format.format(opponent.scoreDefeat()));
        tvPointsOnDraw.setText(format.format(opponent.scoreDraw()));

        builder.setView(dialogLayout);

        if (yes != null)
        {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(true);
                }
            });
        }

        if (no != null)
        {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (callback != null)
                        callback.callback(false);
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog getOptionsDialog(final OptionsDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.button_options));

        View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_offlineoptions, null);
        builder.setView(dialogLayout);

        final ToggleButton toggleWhite = dialogLayout.findViewById(R.id.tglWhite);
        final ToggleButton toggleBlack = dialogLayout.findViewById(R.id.tglBlack);
        final Spinner spTime = dialogLayout.findViewById(R.id.spTime);
        final Spinner spDifficulty = dialogLayout.findViewById(R.id.spDifficulty);

        String[] difficultyItems = getResources().getStringArray(R.array.difficulties);
        List<String> difficultyList = Arrays.asList(difficultyItems);
        ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, difficultyList);
        difficultyAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        // The spinner position is later mapped straight to ComputerDifficulty.values(), so the
        // difficulties array must list entries in the enum's order.
        spDifficulty.setAdapter(difficultyAdapter);

        int[] times = getResources().getIntArray(R.array.timeOffline);
        final List<Integer> timeList = new ArrayList<>();

        for (int s : times)
            timeList.add(s);

        TimeAdapter timeAdapter = new TimeAdapter(this, R.layout.simple_spinner_item, timeList);
        timeAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spTime.setAdapter(timeAdapter);

        final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String optionString = prefs.getString("offlineoptions", null);
        final OfflineOptions options = optionString != null ? OfflineOptions.fromJson(optionString) : new OfflineOptions(false, true, ComputerDifficulty.EASY, timeList.get(0));

        // Selects the saved time by its value's position in timeOffline, and the difficulty by its
        // ordinal.
        spTime.setSelection(timeList.indexOf(Integer.valueOf(options.timePerTurn())), true);
        spDifficulty.setSelection(options.computerDifficulty().ordinal(), true);
        toggleWhite.setChecked(options.whiteIsComputer());
        toggleBlack.setChecked(options.blackIsComputer());

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Builds the options from the current widget state, saves them as JSON so the next
                // dialog starts from them, and hands them to the callback.
                OfflineOptions newOptions = new OfflineOptions(toggleWhite.isChecked(), toggleBlack.isChecked(),
                        ComputerDifficulty.values()[spDifficulty.getSelectedItemPosition()], timeList.get(spTime.getSelectedItemPosition()));

                prefs.edit().putString("offlineoptions", newOptions.toJson()).apply();
                callback.callback(newOptions);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public Dialog getPromotionDialog(boolean isWhite, final PromotionDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.promotion_title));

        View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_promotion, null);
        builder.setView(dialogLayout);

        EmptyViewRecycler recycler = dialogLayout.findViewById(R.id.recyclerView);

        if (recycler != null)
        {
            View emptyView = dialogLayout.findViewById(R.id.emptyView);

            if (emptyView != null)
                recycler.setEmptyView(emptyView);

            recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recycler.addItemDecoration(new VerticalDivider(getResources().getDimensionPixelSize(R.dimen.divider_height_small)));
        }

        String[] promotionItems = getResources().getStringArray(R.array.promotion_pieces);
        List<String> promotionList = Arrays.asList(promotionItems);

        TypedArray drawables = getResources().obtainTypedArray(isWhite ? R.array.promo_icons_white : R.array.promo_icons_black);
        List<Integer> promotionDrawables = new ArrayList<>();

        // A missing resource id becomes 0.
        for (int i = 0;i < drawables.length();i++)
            promotionDrawables.add(drawables.getResourceId(i, 0));

        drawables.recycle();

        final Dialog dialog = builder.create();

        if (recycler != null)
        {
            recycler.setAdapter(new PromotionAdapter(MainActivityChess.this, promotionList, promotionDrawables, new PromotionDialogCallback()
            {
                @Override
                public void callback(Integer which)
                {
                    dialog.dismiss();
                    callback.callback(which);
                }
            }));
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public Dialog getResultDialog(Game game, ChessGameResult type, final BooleanDialogCallback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(type.getString(this));

        if (game != null)
        {
            View dialogLayout = getLayoutInflater().inflate(R.layout.view_dialog_result, null);
            builder.setView(dialogLayout);

            TextView textScore = dialogLayout.findViewById(R.id.tvScore);
            // Team 1 is taken to mean the player is white.
            boolean playsWhite = Integer.valueOf(game.getTeam()) == 1;
            User opp = game.getOpponent();

            if (opp != null)
            {
                // Starts from the draw value. It switches to the victory value when the player's
                // color won and to the defeat value when the other color won. For example, playing
                // black with a white win shows scoreDefeat.
                float score = (float) opp.scoreDraw();

                if ((type.isWhiteWin() && playsWhite) || (type.isBlackWin() && !playsWhite))
                    score = (float) opp.scoreVictory();

                if ((type.isWhiteWin() && !playsWhite) || (type.isBlackWin() && playsWhite))
                    score = (float) opp.scoreDefeat();

                NumberFormat format = new DecimalFormat("+#.##;-#.##");
                textScore.setText(format.format(score));

                // Positive, negative and zero changes each get their own color.
                int colorId = score > 0 ? R.color.toggle_off_light : (score < 0 ? R.color.toggle_on_light : R.color.colorAccent);
                textScore.setTextColor(ContextCompat.getColor(this, colorId));
            }
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (callback != null)
                    callback.callback(true);
            }
        });

        return builder.create();
    }

    @Override
    public Toast getToast(String message)
    {
        return Toast.makeText(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    public Snackbar getSnackBar(View layout, String message)
    {
        return Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
    }

    private void showView(int viewId, int duration)
    {
        // Does nothing if the view is already visible. Otherwise it fades alpha from 0 to 1 and
        // makes the view visible when the animation starts.
        final ViewGroup view = findViewById(viewId);

        if (view.getVisibility() == View.VISIBLE)
            return;

        final ViewAnimator viewAnimator = new ViewAnimator(view);
        viewAnimator.alpha(duration, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                viewAnimator.getView().setVisibility(View.VISIBLE);
            }
        }, 0, 1);
    }

    private void hideView(int viewId, int duration)
    {
        final ViewGroup view = findViewById(viewId);

        // Does nothing unless the view is visible, then animates alpha from 1 to 0.
        if (view.getVisibility() != View.VISIBLE)
            return;

        final ViewAnimator viewAnimator = new ViewAnimator(view);
        viewAnimator.alpha(duration, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                viewAnimator.getView().setVisibility(View.GONE);
            }
        }, 1, 0);
    }

    @Override
    public void showProgress(int duration)
    {
        showView(R.id.rlProgress, duration);
    }

    @Override
    public void hideProgress(int duration)
    {
        hideView(R.id.rlProgress, duration);
    }

    private void showOfflineWarning(int duration)
    {
        showView(R.id.rlOffline, duration);
    }

    private void hideOfflineWarning(int duration)
    {
        hideView(R.id.rlOffline, duration);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only stores the intent. It is acted on in handleIntent, which runs after the next
        // onUserUpdate.
        setIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        Log.d(TAG, "Handling Intent");

        if (intent == null)
        {
            Log.d(TAG, "Intent null");
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras != null)
        {
            for (String key : extras.keySet())
                Log.d(TAG, "Intent Bundle Extra : " + key + " = " + extras.get(key));


            // Once handled, an intent carries "used", so later user updates do not act on the same
            // intent twice.
            if (extras.getBoolean("used", false))
            {
                Log.d(TAG, "Intent used");
                return;
            }

            String mode = extras.getString("mode", "");

            if (TextUtils.isEmpty(mode))
            {
                Log.d(TAG, "Intent no mode");
                return;
            }

            // Marked used before the checks below, so an intent skipped for another mode or a
            // running game is not retried.
            intent.putExtra("used", true);
            boolean invitation = mode.equalsIgnoreCase("invitation");

            boolean gameRunning = false;

            for (GameListener listener : gameListener)
            {
                if (listener.isGameRunning())
                {
                    gameRunning = true;
                    break;
                }
            }

            // Only "invitation", matched ignoring case, is acted on, and only while no listener
            // reports a running game.
            if (!invitation || gameRunning)
                return;

            changeToInvitation();
            String userName = extras.getString("userName");
            String userIdString = extras.getString("userId");

            if (userIdString == null)
                return;

            // The id arrives as a string. A non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            long userId = Long.valueOf(userIdString);

            Log.d(TAG, "Intent Invitation : " + userName + " / " + userIdString);
            startSearchMatch(userId, userName);
        }
        else
            Log.d(TAG, "Intent Bundle null");
    }

    /**
     * These sound helpers all go through playSound, so each respects the sound switch.
     */
    public void playMoveReceivedSound()
    {
        playSound(R.raw.move_received);
    }

    public void playMessageReceivedSound()
    {
        playSound(R.raw.message_received);
    }

    public void playInvitationReceivedSound()
    {
        playSound(R.raw.invitation_received);
    }

    @Override
    public void playMoveSound()
    {
        playSound(R.raw.slide);
    }

    @Override
    public void playHitSound()
    {
        playSound(R.raw.punch);
    }

    @Override
    public void playTimeOutSound()
    {
        playSound(R.raw.time_out);
    }

    @Override
    public void playWinSound()
    {
        playSound(R.raw.won);
    }
}
