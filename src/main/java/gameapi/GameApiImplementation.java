/*
 * Wraps the game server's API for an Android client. Each public action builds a ServerRequest
 * carrying the current user's credentials and fixed client info, then hands it to a RequestManager
 * backed by a Volley queue. The request is sent once, or repeated at a period taken from
 * ApiIntervalPolicy. Each repeating poll (search, game state, lobby, chat, invitations) keeps its
 * ScheduledFuture in a field; the field is null while that poll is not running and is the only
 * handle for stopping it. Replies arrive through innerListener, which is given to the request
 * manager: it first updates local state (stored users, the current game, its opponent) and then
 * forwards the event to the caller's listener, if one was given. start must be called before other
 * requests, because it loads stored users and starts the manager; stop saves and stops it.
 */
package gameapi;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import game.Achievement;
import game.Game;
import game.GameInfo;
import game.GameResult;
import game.LocalResult;
import game.Move;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import request.Auth;
import request.AuthImplementation;
import request.ClientInfo;
import request.ClientInfoImplementation;
import request.RequestManager;
import request.RequestManagerImplementation;
import request.ServerRequest;
import request.ServerRequestType;
import request.apirequests.AddFriendRequest;
import request.apirequests.CancelSearchGameRequest;
import request.apirequests.ChatMessageRequest;
import request.apirequests.CheckInvitationRequest;
import request.apirequests.DeleteFriendRequest;
import request.apirequests.GameStateMessageRequest;
import request.apirequests.GetAchievementRequest;
import request.apirequests.GetAdditionalDataRequest;
import request.apirequests.GetAsyncGamesRequest;
import request.apirequests.GetCountryRanksRequest;
import request.apirequests.GetFriendsRequest;
import request.apirequests.GetGameDataRequest;
import request.apirequests.GetGameHistoryRequest;
import request.apirequests.GetGameInformationRequest;
import request.apirequests.GetGlobalInformationRequest;
import request.apirequests.GetLobbyInformationRequest;
import request.apirequests.GetMovesRequest;
import request.apirequests.GetOSRanksRequest;
import request.apirequests.GetRanksRequest;
import request.apirequests.InvitationRequest;
import request.apirequests.LeaveGameRequest;
import request.apirequests.LogRequest;
import request.apirequests.LoginRequest;
import request.apirequests.PushActivateRequest;
import request.apirequests.PushDeactivateRequest;
import request.apirequests.PushSetTokenRequest;
import request.apirequests.RegisterRequest;
import request.apirequests.RejectInvitationRequest;
import request.apirequests.ReportGameResultRequest;
import request.apirequests.SearchGameRequest;
import request.apirequests.SendChatMessageRequest;
import request.apirequests.SendLocalGameResultRequest;
import request.apirequests.SendMoveRequest;
import request.apirequests.SetNameRequest;
import request.apirequests.SetPasswordRequest;
import request.apirequests.SetUserAdditionalDataRequest;
import request.apirequests.UpdateRequest;

import response.LobbyInfo;
import response.ServerResponseListener;
import response.ServerResponseListenerImplementation;
import response.Status;
import response.apiresponse.ChatMessageResponse;
import response.apiresponse.GetGameHistoryResponse;
import response.apiresponse.GetGlobalInformationResponse;
import response.apiresponse.SendLocalGameResultResponse;

import user.HashPassword;
import user.User;
import user.UserManager;
import user.UserManagerImplementation;

public class GameApiImplementation implements GameApi {

    private final static String TAG = GameApi.class.getName();

    private RequestManager requestManager;
    private UserManager userManager;
    private ClientInfo clientInfo;
    private ApiIntervalPolicy intervalPolicy;
    private ServerResponseListener listener;
    private Game game;

    /**
     * Guards against running two searches at once: searchMatch does nothing while this is
     * non-null. It stays null if the manager rejected the repeating request, so a later call can
     * try again.
     */
    private ScheduledFuture<?> search;
    private ScheduledFuture<?> gameState;
    private ScheduledFuture<?> lobbyState;
    private ScheduledFuture<?> chat;
    private ScheduledFuture<?> invitation;

    /**
     * innerListener is a field initializer, so Java has already assigned it before this body runs.
     * That lets it be passed to the request manager here. The client info always reports platform
     * "android" and version "1.0", plus the app's package name.
     */
    public GameApiImplementation(Context context, String apiUrl, ServerResponseListener listener) {

        RequestQueue queue = Volley.newRequestQueue(context);
        requestManager = new RequestManagerImplementation(queue, apiUrl, innerListener);
        userManager = new UserManagerImplementation(context);
        clientInfo = new ClientInfoImplementation("android", "1.0", context.getPackageName());
        intervalPolicy = new ApiIntervalPolicyImplementation();
        this.listener = listener;
        // Stays null until the server reports a match through onMatchFound. Game-bound calls such
        // as getGameData, sendOpponentMessage and startGetGameState return early without sending
        // while it is null.
        game = null;
    }

    @Override
    public UserManager userManager() {
        return userManager;
    }

    @Override
    public RequestManager requestManager() {
        return requestManager;
    }

    @Override
    public Game game() {
        return game;
    }

    @Override
    public void start() {
        // Loading must come before the currentUser check, or a stored user would not be found and
        // a fresh registration would be sent. A known user causes no server call: the registration
        // callback runs directly, which re-activates and saves that user and notifies the
        // listener.
        load();
        requestManager().start();
        User currentUser = userManager().currentUser();
        if (currentUser == null) {
            Log.i("GameApi", "registering new user");
            // With no current user, buildRequest attaches no auth, so this request goes out
            // unauthenticated.
            registerUser();
        } else
            innerListener.onUserRegistration(currentUser);
    }

    @Override
    public void stop() {
        save();
        requestManager().stop();
    }

    @Override
    public void save() {
        userManager().save();
    }

    @Override
    public void load() {
        userManager().load();
    }

    /**
     * Credentials are the numeric user id turned into a string, plus the password stored on the
     * User.
     */
    private Auth auth(User user) {
        return new AuthImplementation(String.valueOf(user.id()),
                user.password());
    }

    @Override
    public void registerUser() {
        startRequestType(new RegisterRequest());
    }

    @Override
    public void registerUser(String login, String password) {
        // Only the hashed form of the password leaves the device; the plain text is not put in the
        // request.
        startRequestType(new LoginRequest(login, HashPassword.getHashPassword(password)));
    }

    @Override
    public void updateUser() {
        // Assumes a current user exists, since its id is read without a null check.
        startRequestType(new UpdateRequest(String.valueOf(userManager().currentUser().id())));
    }

    @Override
    public void setUserPassword(String password) {
        // Null or empty input is ignored locally and nothing is sent. The same guard appears in
        // setUserName and addFriend.
        if (password == null || password.length() == 0) return;
        startRequestType(new SetPasswordRequest(HashPassword.getHashPassword(password)));
    }

    @Override
    public void setUserName(String userName) {
        if (userName == null || userName.length() == 0) return;
        startRequestType(new SetNameRequest(userName));
    }

    @Override
    public void addFriend(String name) {
        if (name == null || name.length() == 0) return;
        startRequestType(new AddFriendRequest(name));
    }

    @Override
    public void removeFriend(long userId) {
        startRequestType(new DeleteFriendRequest(String.valueOf(userId)));
    }

    @Override
    public void getGlobalInformation() {
        startRequestType(new GetGlobalInformationRequest());
    }

    @Override
    public void getGameData(int gameId) {
        // The check only requires some current game; the id actually sent is the gameId argument,
        // together with the current user's id.
        if (game == null) return;
        startRequestType(new GetGameDataRequest(String.valueOf(gameId), String.valueOf(userManager().currentUser().id())));
    }

    @Override
    public void getAsyncGames() {
        startRequestType(new GetAsyncGamesRequest());
    }

    @Override
    public void sendMove(Move move) {
        startRequestType(new SendMoveRequest(move));
    }

    @Override
    public void sendLocalGameResult(LocalResult localResult) {
        startRequestType(new SendLocalGameResultRequest(localResult));
    }

    @Override
    public void pushSendToken(String token, int pushType) {
        startRequestType(new PushSetTokenRequest(token, pushType));
    }

    @Override
    public void pushActivate() {
        startRequestType(new PushActivateRequest());
    }

    @Override
    public void pushDeactivate() {
        startRequestType(new PushDeactivateRequest());
    }

    @Override
    public void log(String tag, String message) {
        startRequestType(new LogRequest(tag, message));
    }

    @Override
    public void sendChatMessage(long userId, String message) {
        startRequestType(new SendChatMessageRequest(String.valueOf(userId), message));
    }

    @Override
    public void sendOpponentMessage(String message) {
        // The field is read once into a local variable, so the null check and the opponent lookup
        // use the same game even if the field is cleared meanwhile.
        Game game = this.game;
        if (game == null) return;
        long userId = game.getOpponent().id();
        sendChatMessage(userId, message);
    }

    @Override
    public void getRanks(String name) {
        startRequestType(new GetRanksRequest(name));
    }

    @Override
    public void getRanks() {
        startRequestType(new GetRanksRequest());
    }

    @Override
    public void getCountryRanks() {
        startRequestType(new GetCountryRanksRequest());
    }

    @Override
    public void getOSRanks() {
        startRequestType(new GetOSRanksRequest());
    }

    @Override
    public void getGameInformation(long gameId) {
        startRequestType(new GetGameInformationRequest(String.valueOf(gameId)));
    }

    @Override
    public void getGameHistory(String userId) {
        startRequestType(new GetGameHistoryRequest(userId));
    }

    @Override
    public void getFriends() {
        startRequestType(new GetFriendsRequest());
    }

    @Override
    public void getAchievements(long userId) {
        startRequestType(new GetAchievementRequest(String.valueOf(userId)));
    }

    private ServerRequest buildRequest(ServerRequestType... requestTypes) {
        // The current user is null before the first registration succeeds; the request is then
        // built with null auth rather than failing.
        Auth auth = userManager().currentUser() == null
                ? null
                : auth(userManager().currentUser());
        ServerRequest.Builder serverRequestBuilder = new ServerRequest.Builder(auth, clientInfo);
        // All given types go into one ServerRequest, in argument order. For example, the
        // game-state poll bundles moves and state messages into a single call.
        for(ServerRequestType requestType : requestTypes) {
            serverRequestBuilder.withRequest(requestType);
        }

        return serverRequestBuilder.build();
    }

    private void startRequestType(ServerRequestType... requestTypes) {
        ServerRequest request = buildRequest(requestTypes);
        // Only IllegalArgumentException is caught here; any other exception from the manager
        // reaches the caller.
        try {
            requestManager().request(request);
        } catch (IllegalArgumentException e) {
            // rejected requests are dropped silently
        }
    }

    /**
     * The returned handle is the only way to stop the repeating request later. Like the one-shot
     * overload, a request rejected while stopped is dropped; then null is returned.
     */
    private ScheduledFuture<?> startRequestType(long period, TimeUnit timeUnit, ServerRequestType ... requestTypes) {
        ServerRequest request = buildRequest(requestTypes);
        try {
            // The period and unit go to the manager unchanged; the handle it returns is what
            // stopRequest later needs.
            return requestManager().request(request, period, timeUnit);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void searchMatch(long enemyId) {
        // Only one search runs at a time. A second call, even for a different enemy, is ignored
        // until cancelSearch or a match clears the handle. The invitation to this enemy is polled
        // at the search interval, not sent once.
        if (search != null) return;
        // search() supplies the period as first and its TimeUnit as second.
        search = startRequestType(
                intervalPolicy.search().first,
                intervalPolicy.search().second,
                new InvitationRequest(String.valueOf(enemyId))
        );
    }

    @Override
    public void searchMatch() {
        if (search != null) return;
        search = startRequestType(
                intervalPolicy.search().first,
                intervalPolicy.search().second,
                new SearchGameRequest()
        );
    }

    @Override
    public void cancelSearch(boolean sendMessageToSrv) {
        // With no search running, nothing is sent, even when sendMessageToSrv is true.
        if (search == null) return;
        // The repeating poll is stopped and its handle cleared before the optional cancel message,
        // so searchMatch may start again right afterwards.
        requestManager().stopRequest(search);
        search = null;
        if (sendMessageToSrv)
            startRequestType(new CancelSearchGameRequest());
    }

    @Override
    public void rejectInvitation() {
        startRequestType(new RejectInvitationRequest());
    }

    @Override
    public void startGetGameState() {
        // Stopping first makes this a restart: any running poll is replaced by one bound to the
        // current game's id.
        stopGetGameState();
        if (gameState != null) return;
        // Without a game there is no id to poll for, so no poll is started and gameState stays
        // null.
        if (game == null) return;
        // Each tick asks for both moves and state messages for the same game id in one request.
        gameState = startRequestType(
                intervalPolicy.gameState().first,
                intervalPolicy.gameState().second,
                new GetMovesRequest(game.getGameId()),
                new GameStateMessageRequest(game.getGameId()));
    }

    @Override
    public void stopGetGameState() {
        if (gameState == null) return;
        requestManager().stopRequest(this.gameState);
        gameState = null;
    }

    @Override
    public void startGetLobbyState() {
        // As with the game-state poll, any running lobby poll is stopped first, so a repeat call
        // leaves exactly one running.
        stopGetLobbyState();
        if (lobbyState != null) return;
        lobbyState = startRequestType(
                intervalPolicy.lobbyState().first,
                intervalPolicy.lobbyState().second,
                new GetLobbyInformationRequest());
    }

    @Override
    public void stopGetLobbyState() {
        if (lobbyState == null) return;
        requestManager().stopRequest(lobbyState);
        lobbyState = null;
    }

    @Override
    public void startChat() {
        // Restarts the chat poll, so at most one ChatMessageRequest repeats at a time.
        stopChat();
        if (chat != null) return;
        chat = startRequestType(
                intervalPolicy.chat().first,
                intervalPolicy.chat().second,
                new ChatMessageRequest());
    }

    @Override
    public void stopChat() {
        if (chat == null) return;
        requestManager().stopRequest(chat);
        chat = null;
    }

    @Override
    public void startCheckInvitations() {
        // Restarts the invitation poll; replies reach onInvitation in innerListener.
        stopCheckInvitations();
        if (invitation != null) return;
        invitation = startRequestType(
                intervalPolicy.invitation().first,
                intervalPolicy.invitation().second,
                new CheckInvitationRequest());
    }

    @Override
    public void stopCheckInvitations() {
        if (invitation == null) return;
        requestManager().stopRequest(this.invitation);
        invitation = null;
    }

    @Override
    public void leaveCurrentGame() {
        Game game = this.game;
        if (game == null) return;

        // The leave request is queued before the game is cleared, because it needs the game's id.
        startRequestType(new LeaveGameRequest(game.getGameId()));

        // The game is cleared locally without waiting for the server's reply, so game-bound calls
        // become no-ops at once.
        this.game = null;
    }

    @Override
    public void reportGameResult(GameResult result) {
        Game game = this.game;
        if (game == null) return;

        // The opponent id is sent as a string and the result as its toString() text.
        ReportGameResultRequest reportGameResultRequest = new ReportGameResultRequest(
                game.getGameId(),
                String.valueOf(game.getOpponent().id()),
                result.toString());
        startRequestType(reportGameResultRequest);

        // As in leaveCurrentGame, the game is dropped locally as soon as the report is queued.
        this.game = null;
    }

    @Override
    public void getAdditionalData(String key) {
        startRequestType(new GetAdditionalDataRequest(key));
    }

    @Override
    public void setUserAdditionalData(String additionalData) {
        startRequestType(new SetUserAdditionalDataRequest(additionalData));
    }

    /**
     * Sits between the request manager and the caller's listener. Each callback forwards only when
     * listener is non-null; some callbacks also change state here first.
     */
    ServerResponseListener innerListener = new ServerResponseListenerImplementation() {
        @Override
        public void onUserRegistration(User user) {
            // The stored users are updated and saved before the outer listener runs, so the
            // listener already sees this user as current.
            registerOrLoginUser(user);
            if (listener != null) listener.onUserRegistration(user);
        }

        @Override
        public void onUserUpdate(User user) {
            updateUser(user);
            if (listener != null) listener.onUserUpdate(user);
        }

        @Override
        public void onHistory(GetGameHistoryResponse response) {
            if (listener != null) listener.onHistory(response);
        }

        @Override
        public void onFriendAdded(User user) {
            if (listener != null) listener.onFriendAdded(user);
            // After the listener is told, the friend list is requested again, so an onFriends
            // callback with the new list follows later.
            getFriends();
        }

        @Override
        public void onFriendDelete(User user) {
            if (listener != null) listener.onFriendDelete(user);
            getFriends();
        }

        @Override
        public void onOpponentChange(User user) {
            // When there is no current game, the change is dropped and the outer listener is not
            // told.
            if (game == null) return;
            game.setOpponent(user);
            if (listener != null)
                listener.onOpponentChange(user);
        }

        @Override
        public void onOpponentDisconnect(User user) {
            if (listener != null) listener.onOpponentDisconnect(user);
        }

        @Override
        public void onRegularLeftGame() {
            if (listener != null) listener.onRegularLeftGame();
        }

        @Override
        public void onOwnDisconnect() {
            if (listener != null) listener.onOwnDisconnect();
        }

        @Override
        public void onMovesReceived(List<Move> moves) {
            if (listener != null) listener.onMovesReceived(moves);
        }

        @Override
        public void onMatchFound(Game game) {
            // The game must be stored before the listener runs, so game-bound calls made from
            // inside the listener already work.
            GameApiImplementation.this.game = game;
            // false because the server has already paired the players, so no cancel message is
            // sent; this only stops the local search poll.
            cancelSearch(false);
            if (listener != null) listener.onMatchFound(GameApiImplementation.this.game);
        }

        @Override
        public void onInvitationRejected(User enemy) {
            // true, so the server is told the search has ended as well as the local poll being
            // stopped.
            cancelSearch(true);
            if (listener != null) listener.onInvitationRejected(enemy);
        }

        @Override
        public void onInvitation(User from, boolean exists) {
            // only flagged invitations are forwarded
            if (exists && listener != null) listener.onInvitation(from, true);
        }

        @Override
        public void onLobbyInfo(LobbyInfo lobbyInfo) {
            if (listener != null) listener.onLobbyInfo(lobbyInfo);
        }

        @Override
        public void onGameInformation(GameInfo gameInfo) {
            if (listener != null) listener.onGameInformation(gameInfo);
        }

        @Override
        public void onAsyncGames(List<Game> myTurnGames, List<Game> opponentTurnGames, List<Game> finishedGames) {
            if (listener != null) listener.onAsyncGames(myTurnGames, opponentTurnGames, finishedGames);
        }

        @Override
        public void onGlobalInformation(GetGlobalInformationResponse response) {
            if (listener != null) listener.onGlobalInformation(response);
        }

        @Override
        public void onFriends(List<User> friends) {
            if (listener != null) listener.onFriends(friends);
        }

        @Override
        public void onRanks(List<User> users) {
            if (listener != null) listener.onRanks(users);
        }

        @Override
        public void onGameData(String data) {
            if (listener != null) listener.onGameData(data);
        }

        @Override
        public void onSendMove() {
            if (listener != null) listener.onSendMove();
        }

        @Override
        public void onSendLocalResult(SendLocalGameResultResponse response) {
            if (listener != null) listener.onSendLocalResult(response);
        }

        @Override
        public void onAchievements(List<Achievement> achievements) {
            if (listener != null) listener.onAchievements(achievements);
        }

        @Override
        public void onChatMessage(List<ChatMessageResponse.ChatMessage> messages) {
            if (listener != null) listener.onChatMessage(messages);
        }

        @Override
        public void onError(Status status) {
            if (listener != null) listener.onError(status);
        }

        @Override
        public void onAdditionalData(String data) {
            if (listener != null) listener.onAdditionalData(data);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (listener != null) listener.onErrorResponse(error);
        }
    };



    /**
     * Matching depends on User.equals, through contains and indexOf. A known user is updated in
     * place; for example, a user already in the list gets the server's fresh data instead of being
     * added twice. An unknown user is appended. In both cases the user is then made active and the
     * whole list saved.
     */
    private void registerOrLoginUser(User user) {
        List<User> users = userManager().allUser();
        if (users.contains(user))
            users.get(users.indexOf(user)).update(user);
        else
            userManager().add(user);
        userManager().activate(user);
        userManager().save();
    }

    private void updateUser(User user) {
        // Merges the server's copy into the active user, so a current user must exist; the result
        // is saved right away.
        userManager().currentUser().update(user);
        userManager().save();
    }

    @Override
    public int imageForRank(Context context, long rank) throws Resources.NotFoundException {
        // For example, rank 3 gives the drawable name "rank3". getIdentifier returns 0 when no
        // drawable has that name.
        String name = "rank" + rank;
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
    }

    @Override
    public int imageForCC(Context context, String cc) throws Resources.NotFoundException {
        // A code of "de" looks up the drawable "flag_de" in this app's package; there is no match
        // when that flag drawable does not exist.
        String name = "flag_" + cc;
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());

    }

    @Override
    public int imageForOS(Context context, String os) throws Resources.NotFoundException {
        // An os value of "android" looks up "os_android"; the value is used as given, with no case
        // change.
        String name = "os_" + os;
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
    }

}
