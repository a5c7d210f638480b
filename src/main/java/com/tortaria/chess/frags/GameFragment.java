/*
 * Runs the chess board screen as the UI side of a game controller. startGame builds an
 * OfflineController or OnlineController, attaches it to the ChessBoard and resets the lost-piece
 * strips. The controller then calls back through the UIInterface methods to draw positions, turns,
 * clocks and results. Online moves arrive through onMoveReceived and pass through a FIFO queue
 * before reaching the controller. The host supplies the delegates on attach, and they are cleared
 * on detach. Menu visibility is recomputed from the controller's type and state after each
 * invalidation. Subclasses can attach a result-dialog callback through getResultCallback.
 */
package com.tortaria.chess.frags;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.tortaria.chess.BooleanDialogCallback;
import com.tortaria.chess.ChessGameResult;
import com.tortaria.chess.DataDelegate;
import com.tortaria.chess.DataListener;
import com.tortaria.chess.DialogFactory;
import com.tortaria.chess.Figures;
import com.tortaria.chess.GameListener;
import com.tortaria.chess.MainActivityChess;
import com.tortaria.chess.NavDelegate;
import com.tortaria.chess.OfflineOptions;
import com.tortaria.chess.PromotionDialogCallback;
import com.tortaria.chess.R;
import com.tortaria.chess.controller.GameController;
import com.tortaria.chess.controller.OfflineController;
import com.tortaria.chess.controller.OnlineController;
import com.tortaria.chess.controller.UIInterface;
import com.tortaria.chess.views.ChessBoard;
import com.tortaria.chess.views.LostFigures;

import dalrotix.engine.Game;
import dalrotix.engine.Move;
import dalrotix.engine.Player;
import dalrotix.engine.Position;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import response.LobbyInfo;
import response.apiresponse.ChatMessageResponse;

import user.User;

public abstract class GameFragment extends Fragment implements UIInterface, FragmentChangeListener, GameListener, DataListener {

    private static final String TAG = GameFragment.class.getName();

    /**
     * Moves from the opponent that are waiting to be handed to the controller, oldest first. The
     * list is cleared when a game finishes.
     */
    private final List<Move> moveList = new ArrayList<>();
    /**
     * Formats the remaining clock time. It and date are reused on every tick rather than allocated
     * per call.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    final Date date = new Date();
    private ProgressBar pb;
    private LostFigures lfWhite, lfBlack;
    private ImageSwitcher iswTurn;
    private TextView tvTurn, tvTime;
    protected DataDelegate dataDelegate;
    private NavDelegate navDelegate;
    protected DialogFactory dialogFactory;
    private GameController gameController;
    private ChessBoard chessBoard;
    private Dialog waitingForOpponentDialog;
    private Dialog opponentDisconnectDialog;
    private Toast notYourTurnToast;
    private Toast noGameRunningToast;

    /**
     * Each delegate is cast from the host context. A host missing an interface only gets a log
     * entry, and that field stays null. Both listeners are registered only when DataDelegate was
     * obtained.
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

        try {
            dialogFactory = (DialogFactory) context;
        } catch (ClassCastException e) {
            Log.e(MainActivityChess.class.getName(), "must implement DialogFactory");
        }

        if(dataDelegate != null){
            dataDelegate.addGameListener(this);
            dataDelegate.addDataListener(this);
        }
    }



    /**
     * Unregisters both listeners added in onAttach, then clears all three delegate references.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if(dataDelegate != null){
            dataDelegate.removeGameListener(this);
            dataDelegate.removeDataListener(this);
        }


        dataDelegate = null;
        dialogFactory = null;
        navDelegate = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Starts from a DialogFactory toast and replaces its view with the given layout, centered on
     * screen. That layout must contain a TextView with id tvText, which receives the text.
     */
    private Toast createToast(String text, int layoutId){
        Toast toast = dialogFactory.getToast(text);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(layoutId, null);
        TextView tvText = view.findViewById(R.id.tvText);
        tvText.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        chessBoard = view.findViewById(R.id.chessboard);
        iswTurn = view.findViewById(R.id.iswTurn);
        // The switcher builds its image views through this factory, each filling its parent and
        // scaled to fit. It fades between them when the turn image changes.
        iswTurn.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        iswTurn.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        iswTurn.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        tvTurn = view.findViewById(R.id.tvTurn);
        tvTime = view.findViewById(R.id.tvTime);
        pb = view.findViewById(R.id.pb);
        lfWhite = view.findViewById(R.id.viewLostWhite);
        lfBlack = view.findViewById(R.id.viewLostBlack);
    }


    @Override
    public void onLoad(boolean visibility) {
        if (visibility) {
            dataDelegate.showProgress(getResources().getInteger(R.integer.fadeIn_duration));
        } else {
            dataDelegate.hideProgress(getResources().getInteger(R.integer.fadeout_duration));
        }
    }


    @Override
    public void onGameTurn(Player playerWhite, Player playerBlack, Game currentGame) {
        // A side counts as the local player only when it is human and not remote.
        boolean white_is_me = playerWhite.isHumanPlayer() && !playerWhite.isRemotePlayer();
        boolean black_is_me = playerBlack.isHumanPlayer() && !playerBlack.isRemotePlayer();

        // The your-turn toast appears only when the side to move is local, for example when
        // white_is_me is true and whiteMove is true.
        if ((white_is_me && currentGame.pos.whiteMove)
                || (black_is_me && !currentGame.pos.whiteMove)) {
            createToast(getString(R.string.your_turn), R.layout.view_toast_green).show();
        }
        iswTurn.setImageResource(currentGame.pos.whiteMove ? R.drawable.white6 : R.drawable.black6); //refresh image

        // The label is the turn string followed by the position's full-move counter, such as
        // '<turn> : 12' when fullMoveCounter is 12.
        String state = String.format("%s : %d", getRes().getString(R.string.turn), currentGame.pos.fullMoveCounter);

        tvTurn.setText(state);

        // Invalidating the menu makes onPrepareOptionsMenu run again, so item visibility follows
        // the new game state.
        ActivityCompat.invalidateOptionsMenu(getActivity());
    }


    @Override
    public void onPieceLost(boolean isWhite, Figures figure) {

        // isWhite selects which LostFigures strip receives the captured piece.
        LostFigures lfLost = isWhite ? lfWhite : lfBlack;

        lfLost.add(figure);

        if (dataDelegate != null) {
            dataDelegate.playHitSound();
        }
    }


    @Override
    public void onRequestPromotePiece() {
        // The side to move is read before the dialog opens. The chosen piece is reported back to
        // the controller from the dialog callback.
        final boolean isWhite = gameController.isWhiteMove();
        dialogFactory.getPromotionDialog(isWhite, new PromotionDialogCallback() {
            @Override
            public void callback(Integer choice) {
                gameController.reportPromotePiece(choice);
            }
        }).show();
    }


    @Override
    public void onInvalidMove(int src, int dst) {
        Log.d(TAG, "Invalid Move " + src + "/" + dst);
    }


    @Override
    public void onStatusUpdate(Game currentGame, boolean calcThinking) {
        // The move list text is mirrored into the navigation info drawer when a NavDelegate is
        // present.
        String moves = currentGame.getMoveListString(true);

        if (navDelegate != null) {
            navDelegate.infoDrawer().setMoves(moves);
        }
    }


    @Override
    public void onTime(long mls, float progress) {
        // mls is treated as an offset from the epoch. With UTC, 125000 ms formats as 02:05, and
        // minutes wrap past 59, so 3600000 ms shows 00:00.
        date.setTime(mls);

        // the remaining time is a duration, so it must not be shifted by the local time zone
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvTime.setText(format.format(date));

        // progress is scaled by 100 and truncated, e.g. 0.425 becomes 42.
        int p = (int) (progress * 100.f);

        pb.setProgress(p);

        // Integer division truncates, so 2999 ms gives 2 and plays the timeout sound, while 3000
        // ms gives 3 and does not. The sound plays again on every call below that limit.
        int time_left_seconds = (int) (mls / 1000);
        if (time_left_seconds < 3) {
            dataDelegate.playTimeOutSound();
        }
    }

    @Override
    public void onGameFinished(ChessGameResult result, game.Game g) {
        // The pending move queue is cleared before the activity check, so queued moves are dropped
        // even when no result is shown.
        moveList.clear();

        if (getActivity() == null || getActivity().isFinishing()) {
            //avoid crashes
            return;
        }


        tvTime.setText(R.string.game_over);
        tvTime.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.toggle_on_light));


        // Open waiting or disconnect dialogs are dismissed so neither stays over the result
        // dialog.
        if (waitingForOpponentDialog != null) {
            waitingForOpponentDialog.dismiss();
        }


        if (opponentDisconnectDialog != null) {
            opponentDisconnectDialog.dismiss();
        }

        showResultDialog(result, g);

        //play pleasant win sounds
        if (g != null) {
            // Team 1 is treated as white, the same rule startGame uses to orient the board. &&
            // binds tighter than ||, so team 1 with a white win gives i_won true, and team 2 with
            // a white win gives false.
            int player_color = Integer.valueOf(g.getTeam());
            boolean i_am_white = player_color == 1;

            boolean i_won = result.isWhiteWin() && i_am_white ||
                    result.isBlackWin() && !i_am_white;

            if (i_won && dataDelegate != null) {
                dataDelegate.playWinSound();
            }
        }

    }

    /**
     * Hook for subclasses; this null default is passed to the result dialog as its callback.
     */
    protected BooleanDialogCallback getResultCallback(){
        return null;
    }

    private void showResultDialog(ChessGameResult result, game.Game g) {
        dialogFactory.getResultDialog(g, result, getResultCallback()).show();

    }


    @Override
    public void onWaitingForOpponent() {
        // The waiting dialog is built once and reused. Showing it also hands over a queued
        // opponent move if one is waiting and the game is running.
        if (waitingForOpponentDialog == null) {
            waitingForOpponentDialog = dialogFactory.getProgressDialog(getString(R.string.waiting), null, getString(android.R.string.cancel), null);
        }
        waitingForOpponentDialog.show();
        makeNextMoveIfPossible();
    }

    @Override
    public void onNotYourTurn() {
        // The previous toast is cancelled first, so repeated taps replace the message instead of
        // stacking several.
        if (notYourTurnToast != null) {
            notYourTurnToast.cancel();
        }
        notYourTurnToast = createToast( getString(R.string.not_your_turn), R.layout.view_toast_red);
        notYourTurnToast.show();
    }

    @Override
    public void onNoGameRunning() {
        if (noGameRunningToast != null) {
            noGameRunningToast.cancel();
        }
        noGameRunningToast = createToast( getString(R.string.game_over), R.layout.view_toast_red);
        noGameRunningToast.show();
    }


    /**
     * Position, selection and move updates are forwarded unchanged to the board view.
     */
    @Override
    public void onPosition(Position pos) {
        chessBoard.onPosition(pos);
    }

    @Override
    public void onSourceSelection(int cell) {
        chessBoard.onSourceSelection(cell);
    }

    @Override
    public void onDestinationSelection(int cell) {
        chessBoard.onDestinationSelection(cell);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the toast references, so later callbacks create fresh toasts.
        noGameRunningToast = notYourTurnToast = null;
    }

    @Override
    public void onMove(int src, int dst) {
        // A move means the opponent is no longer awaited, so the waiting dialog closes before the
        // board applies the move.
        if (waitingForOpponentDialog != null) {
            waitingForOpponentDialog.dismiss();
        }
        chessBoard.onMove(src, dst);
        if (dataDelegate != null) {
            dataDelegate.playMoveSound();
        }
    }


    /**
     * When this screen becomes active, it switches the delegate to game mode, unlocks the end-side
     * drawer and keeps the screen on; onDeactivated reverses all three. Both do nothing while
     * detached.
     */
    @Override
    public void onActivated() {
        if (dataDelegate == null) {
            return;
        }
        dataDelegate.changeToGame();

        if (navDelegate != null) {
            navDelegate.lockDrawer(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            navDelegate.setKeepScreenOn(true);
        }
    }

    @Override
    public void onDeactivated() {
        if (dataDelegate == null) {
            return;
        }
        dataDelegate.changeToLobby();

        if (navDelegate != null) {
            navDelegate.lockDrawer(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            navDelegate.setKeepScreenOn(false);
        }
    }

    @Override
    public boolean isGameRunning() {
        // Returns false until startGame has created a controller.
        return gameController != null && gameController.isGameRunning();
    }


    @Override
    public void startGame(OfflineOptions options) {
        // Restores the clock background that onGameFinished recolors.
        tvTime.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        gameController = new OfflineController(options, this);

        chessBoard.reset();
        chessBoard.setChessBoardListener(gameController);
        // The board is flipped only when white is the computer and black is not, such as a
        // computer white against a human black. Two computers or two humans keep the normal
        // orientation.
        chessBoard.invertPosition(options.whiteIsComputer() && options.whiteIsComputer() != options.blackIsComputer());

        lfBlack.reset();
        lfWhite.reset();

        // The board listener is attached before newGame, so the board is wired to the new
        // controller when the game begins.
        gameController.newGame();

        if (navDelegate != null) {
            navDelegate.infoDrawer().setOfflineMode();
        }

        ActivityCompat.invalidateOptionsMenu(getActivity());
    }


    @Override
    public void startGame(game.Game game) {
        tvTime.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        // Online games take their clock length from the timeOnline integer resource and report
        // through dataDelegate.
        gameController = new OnlineController(game, getResources().getInteger(R.integer.timeOnline), dataDelegate, this);

        chessBoard.reset();
        chessBoard.setChessBoardListener(gameController);
        // The board is flipped for every team other than 1, the value onGameFinished treats as
        // white.
        chessBoard.invertPosition(Integer.valueOf(game.getTeam()) != 1);

        lfBlack.reset();
        lfWhite.reset();

        gameController.newGame();

        if (navDelegate != null) {
            navDelegate.infoDrawer().setOnlineMode();
            navDelegate.infoDrawer().setUser(game.getOpponent());
        }

        ActivityCompat.invalidateOptionsMenu(getActivity());
    }


    @Override
    public void onOpponentChange(User newOpponent) {
        navDelegate.infoDrawer().setUser(newOpponent);

        final Dialog dialog = dialogFactory.getConfirmationDialog(getString(R.string.opponent_changed, newOpponent.name()),
                getString(android.R.string.ok), null, null);
        dialog.show();
    }

    @Override
    public void onOpponentDisconnect(User opponent) {
        if (waitingForOpponentDialog != null) {
            waitingForOpponentDialog.dismiss();
        }

        // The disconnect dialog is created once and reused. Its cancel answer calls quitGame
        // again, which returns early once the game has stopped.
        if(opponentDisconnectDialog == null){
            opponentDisconnectDialog = dialogFactory.getConfirmationDialog(getString(R.string.opponent_disconnect),
                    null, getString(android.R.string.cancel), new BooleanDialogCallback() {
                        @Override
                        public void callback(Boolean ok) {
                            if(!ok){
                                quitGame(true);
                            }
                        }
                    });
        }

        // The game is quit before the dialog shows, so the board is already reset while the dialog
        // is open.
        quitGame(true);
        opponentDisconnectDialog.show();
    }


    @Override
    public void quitGame(boolean fromLeave) {
        // Expects a controller to exist. Returns without effect when no game is running, so a
        // second call after quitting does nothing.
        if (!gameController.isGameRunning()) {
            return;
        }

        chessBoard.reset();
        gameController.quitGame(fromLeave);

        ActivityCompat.invalidateOptionsMenu(getActivity());
    }


    /**
     * Removes and returns the oldest queued move. Callers must ensure the list is not empty, as
     * hasNextMove checks.
     */
    private Move nextMove() {
        return moveList.remove(0);
    }

    private boolean hasNextMove() {
        return moveList.size() > 0;
    }

    private void makeNextMove() {
        // When no game is running, the move stays queued for a later makeNextMoveIfPossible.
        if (gameController == null || !gameController.isGameRunning()) {
            return;
        }

        Move m = nextMove();
        gameController.makeMove(m, true);
    }


    @Override
    public void makeNextMoveIfPossible() {
        if (hasNextMove()) {
            makeNextMove();
        }
    }

    @Override
    public void onMoveReceived(Move move) {
        // Each received move is queued and the oldest queued move is passed on at once, so moves
        // reach the controller in arrival order.
        moveList.add(move);
        makeNextMove();
    }

    @Override
    public void onChatReceived(ChatMessageResponse.ChatMessage message) {
        // Chat lines are formatted as 'name : message', appended to the drawer and also shown as a
        // toast.
        String text = String.format("%s : %s", message.getUserName(), message.getMessage());
        //set chat
        navDelegate.infoDrawer().addChat(text);

        //show Toast
        dialogFactory.getToast(text).show();
    }

    @Override
    public void onGameStateDraw(Game.GameState state) {

    }

    @Override
    public void onGameStateMate(Game.GameState state) {

    }

    @Override
    public void onGameStateResign(Game.GameState state) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Chat shows only in online games, new game only in offline games, and quit only while a
        // game runs; before any game, all three are hidden.
        menu.findItem(R.id.action_show_chat).setVisible(gameController instanceof OnlineController);
        menu.findItem(R.id.action_new_game).setVisible(gameController instanceof OfflineController);
        menu.findItem(R.id.action_quit_game).setVisible(gameController != null && gameController.isGameRunning());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_game, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pause and resume are passed to the controller, with the host activity, whenever a
        // controller exists.
        if (gameController != null) {
            gameController.resume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameController != null) {
            gameController.pause(getActivity());
        }
    }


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
    public void onGamesUpdated(List<game.Game> games) {

    }

    @Override
    public void onFriendsUpdated(List<User> friends) {

    }


    /**
     * Resources come from the activity while attached to one, otherwise from the fragment's
     * context.
     */
    public Resources getRes() {
        return getActivity() == null ? getContext().getResources() : getActivity().getResources();
    }
}
