/*
 * Declares the callbacks the networking layer reports to. It extends both the Volley string
 * listener and the Volley error listener, so one object can serve as both arguments of a request.
 * On top of those it adds typed callbacks for parsed replies, for game, user and social events,
 * and for errors.
 */
package response;

import game.Achievement;
import game.Game;
import game.GameInfo;
import game.Move;

import java.util.List;

import request.RequestManager;

import response.apiresponse.ChatMessageResponse;
import response.apiresponse.GetGameHistoryResponse;
import response.apiresponse.GetGlobalInformationResponse;
import response.apiresponse.SendLocalGameResultResponse;

import user.User;

public interface ServerResponseListener extends RequestManager.StringResponseListener, com.android.volley.Response.ErrorListener{

	/**
	 * With the inherited onResponse(String) there are three overloads, so a call passing a bare
	 * null must be cast to pick one.
	 */
	public void onResponse(Response response);
	public void onResponse(ServerResponse response);
	public void onRegularLeftGame();
	public void onOwnDisconnect();
	public void onOpponentDisconnect(User opponent);
	public void onUserUpdate(User user);
	public void onUserRegistration(User user);
	public void onFriendDelete(User user);
	public void onFriendAdded(User user);
	public void onFriends(List<User> friends);
	public void onRanks(List<User> rankings);
	public void onInvitation(User from, boolean exists);
	public void onHistory(GetGameHistoryResponse response);
	public void onMatchFound(Game game);
	public void onInvitationRejected(User by);
	public void onOpponentChange(User opponent);
	public void onGlobalInformation(GetGlobalInformationResponse response);
	public void onLobbyInfo(LobbyInfo info);
	public void onChatMessage(List<ChatMessageResponse.ChatMessage> messages);
	public void onSendMove();
	public void onMovesReceived(List<Move> moves);
	public void onGameInformation(GameInfo gameInfo);
	public void onAsyncGames(List<Game> myTurnGames, List<Game> opponentTurnGames, List<Game> finishedGames);
	public void onAchievements(List<Achievement> achievements);
	public void onAdditionalData(String additionalData);
	public void onGameData(String gameData);
	public void onSendLocalResult(SendLocalGameResultResponse result);
	/**
	 * Takes a Status, unlike onErrorResponse, which is inherited from the Volley error listener
	 * and receives a VolleyError.
	 */
	public void onError(Status status);
}
