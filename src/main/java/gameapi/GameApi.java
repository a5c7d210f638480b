/*
 * Declares the client operations of an online game service, with no behaviour of its own. These
 * cover user registration and profile updates, friends, matchmaking, ranks, achievements, chat,
 * moves and results, push tokens, and reading and saving state through start, stop, save and load.
 * Polled features come as start and stop pairs for game state, lobby state and invitations,
 * matching the intervals that ApiIntervalPolicy declares. Results are not returned by these void
 * methods, and the three image methods map a country code, OS or rank to an int resource ID.
 */
package gameapi;

import android.content.Context;
import android.content.res.Resources;

import game.Game;
import game.GameResult;
import game.LocalResult;
import game.Move;

import request.RequestManager;

import user.UserManager;

public interface GameApi {

    void addFriend(String name);
    void leaveCurrentGame();
    void searchMatch();
    void searchMatch(long enemyId);
    void getGlobalInformation();
    void getRanks();
    void getRanks(String name);
    void getFriends();
    void registerUser();
    void registerUser(String name, String password);
    void removeFriend(long userId);
    void startChat();
    void stopChat();

    /**
     * The flag chooses whether the cancel is also sent to the server or only applied locally.
     */
    void cancelSearch(boolean sendMessageToSrv);

    void sendLocalGameResult(LocalResult localResult);

    void updateUser();
    void setUserName(String name);
    void setUserAdditionalData(String data);
    void setUserPassword(String password);
    UserManager userManager();

    void getAchievements(long userId);
    void getAsyncGames();
    void startGetGameState();
    void getAdditionalData(String userId);
    void reportGameResult(GameResult gameResult);
    void sendMove(Move move);
    void stopGetGameState();
    void startGetLobbyState();
    void stopGetLobbyState();
    void startCheckInvitations();
    void stopCheckInvitations();
    void sendChatMessage(long toUserId, String message);
    void getGameInformation(long gameId);
    void rejectInvitation();
    void sendOpponentMessage(String message);
    void getGameData(int gameId);
    void getGameHistory(String userId);

    Game game();
    void pushActivate();
    void pushDeactivate();
    void pushSendToken(String token, int pushType);

    void getCountryRanks();
    void getOSRanks();

    RequestManager requestManager();

    void start();

    void stop();

    void save();

    void load();

    void log(String logTag, String message);

    /**
     * Returns an Android resource ID for the country code and may throw
     * Resources.NotFoundException, as may the OS and rank variants below.
     */
    int imageForCC(Context context, String cc) throws Resources.NotFoundException;

    int imageForOS(Context context, String os) throws Resources.NotFoundException;

    int imageForRank(Context context, long rank) throws Resources.NotFoundException;
}
