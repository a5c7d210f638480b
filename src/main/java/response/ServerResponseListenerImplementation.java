/*
 * Turns the server's JSON reply text into typed callbacks. onResponse(String) first hands on any
 * raw response.getGameData section. It then reads the whole reply as a ServerResponse and sends a
 * failed status to onError. A successful one goes through onResponse(ServerResponse) to
 * onResponse(Response), which tests each optional section on its own and calls the matching
 * callback, so one reply can fire several callbacks in the fixed order of the checks. Every
 * callback here is an empty default for a subclass to override.
 */
package response;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import game.Achievement;
import game.Game;
import game.GameInfo;
import game.Move;

import java.util.List;

import response.apiresponse.ChatMessageResponse;
import response.apiresponse.CheckInvitationResponse;
import response.apiresponse.GameInformationResponse;
import response.apiresponse.GameStateMessageResponse;
import response.apiresponse.GetAchievementResponse;
import response.apiresponse.GetAdditionalDataResponse;
import response.apiresponse.GetAsyncGamesResponse;
import response.apiresponse.GetFriendsResponse;
import response.apiresponse.GetGameHistoryResponse;
import response.apiresponse.GetGlobalInformationResponse;
import response.apiresponse.GetLobbyInformationResponse;
import response.apiresponse.GetMovesResponse;
import response.apiresponse.GetRanksResponse;
import response.apiresponse.InvitationResponse;
import response.apiresponse.SearchGameResponse;
import response.apiresponse.SendLocalGameResultResponse;
import response.apiresponse.UserResponse;

import user.User;

/**
 * Default implementation, subclass should override needed methods
 */
public class ServerResponseListenerImplementation implements ServerResponseListener {
	
	private static final String TAG = ServerResponseListenerImplementation.class.getName();
	/**
	 * One Gson, shared by every listener instance, serves both parse passes in onResponse(String).
	 */
	private static final Gson gson = new Gson();
	@Override
	public void onResponse(String data)
	{
		Log.d(TAG, data);
		try
		{
			// The text is parsed twice: first as a generic tree so the getGameData section can be
			// passed on as raw JSON, then below as a typed ServerResponse. A top-level value that
			// is not an object makes getAsJsonObject throw, which the catch below swallows.
			JsonElement  jsonElement = gson.fromJson (data, JsonElement.class);
			JsonObject rootObject = jsonElement.getAsJsonObject();
			JsonElement json = rootObject.get("response");
			if (json != null)
			{
				// getGameData is forwarded before the status is checked, so onGameData runs even
				// for a reply whose status is an error. toString yields the section's JSON text,
				// not a parsed object.
				JsonElement jsonGameData = json.getAsJsonObject().get("getGameData");
				if(jsonGameData != null) {
					String gameData = jsonGameData.toString();
					if (gameData != null)
						onGameData(gameData);
				}
			}
			// A reply without a status object is dropped with no callback at all, not even
			// onError.
			ServerResponse response = gson.fromJson (data, ServerResponse.class);
			if (response == null || response.getStatus() == null)
				return;

			if (!response.getStatus().isOK())
				onError(response.getStatus());
			else
				onResponse(response);
		}
		catch (Exception e)
		{
			// Any exception, including one thrown by a subclass callback, stops processing here
			// and is only printed. Callbacks later in the dispatch order are then skipped, and the
			// caller sees no error.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(ServerResponse serverResponse){
		// From onResponse(String) this is reached only after the status passed isOK; a reply with
		// no response body ends here silently.
		Response response = serverResponse.getResponse();
		if (response == null)
			return;
		onResponse(response);
	}
	
	/**
	 * Called when Response was received, override to handle
	 * 
	 * @param response
	 */
	@Override
	public void onResponse(Response response)
	{
		// Each section is tested on its own rather than with else-if, so a reply with both a login
		// and a friends list fires onUserRegistration and then onFriends. Login reuses
		// onUserRegistration, and the password, name and additional-data replies reuse
		// onUserUpdate, so those callbacks get only the user and not which request produced it.
		UserResponse userRegisterResponse = response.getRegisterResponse();
		if (userRegisterResponse != null){
			onUserRegistration(userRegisterResponse.getUser());
		}
		
		UserResponse userUpdateResponse = response.getUpdateUserResponse();
		if (userUpdateResponse != null){
			onUserUpdate(userUpdateResponse.getUser());
		}
		
		
		UserResponse userLoginResponse = response.getLoginResponse();
		if (userLoginResponse != null){
			onUserRegistration(userLoginResponse.getUser());
		}
		
		GameInformationResponse gameInformationResponse = response.getGameInformationResponse();
		if(gameInformationResponse != null) {
			GameInfo info = GameInfo.fromGameResponse(gameInformationResponse);
			onGameInformation(info);
		}
		
		UserResponse userPasswordResponse = response.getSetPasswordResponse();
		if (userPasswordResponse != null) {
			onUserUpdate(userPasswordResponse.getUser());
		}
		
		UserResponse userNameResponse = response.getSetNameResponse();
		if (userNameResponse != null) {
			onUserUpdate(userNameResponse.getUser());
		}
		
		UserResponse userDataResponse = response.getUserAdditionalDataResponse();
		if (userDataResponse != null) {
			onUserUpdate(userDataResponse.getUser());
		}
		
		UserResponse addFriendResponse = response.getAddFriendResponse();
		if (addFriendResponse != null) {
			onFriendAdded(addFriendResponse.getUser());
		}
		
		UserResponse deleteFriendResponse = response.getDeleteFriendResponse();
		if (deleteFriendResponse != null) {
			onFriendDelete(deleteFriendResponse.getUser());
		}
	
		// Friend and rank lists are delivered only when the list itself is present; a section
		// without a list fires nothing.
		GetFriendsResponse friendsResponse = response.getGetFriendsResponse();
	    if (friendsResponse != null) {
	    	List<User> users = friendsResponse.getFriendList();
	    	if (users != null)
	    		onFriends(users);
	    }
	    
	    GetRanksResponse ranksResponse = response.getGetRanksResponse();
	    if (ranksResponse != null) {
	    	List<User> users = ranksResponse.getRankList();
	    	if (users != null)
	    		onRanks(users);
	    }
	    
	    GetGameHistoryResponse historyResponse = response.getGetGameHistoryResponse();
	    if (historyResponse != null) {
	    	onHistory(historyResponse);
	    }
	    
	    GetLobbyInformationResponse lobbyResponse = response.getGetLobbyInformationResponse();
	    if (lobbyResponse != null){
	    	// Counts and waiting time go through Integer.valueOf and Long.valueOf; if a conversion
	    	// throws, the remaining sections of this reply are not dispatched.
	    	LobbyInfo info = new LobbyInfo(Integer.valueOf(lobbyResponse.getUserInGame()), Integer.valueOf(lobbyResponse.getUserInLobby()), Integer.valueOf(lobbyResponse.getUserSearching()), Long.valueOf(lobbyResponse.getWaitingTime()));
	    	onLobbyInfo(info);
	    }
	    
	    GameStateMessageResponse gameStateResponse = response.getGameStateMessageResponse();
	    if (gameStateResponse != null){
	    	// Flags arrive as strings, and Boolean.parseBoolean accepts only "true" in any letter
	    	// case, so a null flag means false. Several flags can be set in one message and each
	    	// fires its own callback; the same opponent goes to both the disconnect and the change
	    	// callback.
	    	if (Boolean.parseBoolean(gameStateResponse.getRegularLeftGame()))
	    		onRegularLeftGame();
	    	
	    	if (Boolean.parseBoolean(gameStateResponse.getOwnDisconnect()))
	    		onOwnDisconnect();
	    	
	    	if (Boolean.parseBoolean(gameStateResponse.getOpponentDisconnect()))
	    		onOpponentDisconnect(gameStateResponse.getOpponent());
	    	
	    	if (Boolean.parseBoolean(gameStateResponse.getOpponentHasChanged()))
	    		onOpponentChange(gameStateResponse.getOpponent());
	    }
	    
	    GetMovesResponse movesResponse = response.getGetMovesResponse();
	    if (movesResponse != null){
	    	onMovesReceived(movesResponse.getMoves());
	    }
	    
	    GetGlobalInformationResponse globalResponse = response.getGetGlobalInformationResponse();
	    if (globalResponse != null){
	    	onGlobalInformation(globalResponse);
	    }
	    
	    // For a sent move only the section's presence matters; its contents are not read.
	    if (response.getSendMoveResponse() != null){
	    	onSendMove();
	    }
	    
	    SendLocalGameResultResponse localResultResponse = response.getSendLocalGameResultResponse();
	    if (localResultResponse != null){
	    	onSendLocalResult(localResultResponse);
	    }
	    
	    ChatMessageResponse chatResponse = response.getChatMessageResponse();
	    if (chatResponse != null){
	    	onChatMessage(chatResponse.getMessages());
	    }
	    
	    InvitationResponse inviteResponse = response.getInviteUserResponse();
	    if (inviteResponse != null){
	    	// A rejection takes precedence: when it is set, foundMatch is not checked, so
	    	// onMatchFound fires only for an invite that was not rejected.
	    	if (Boolean.valueOf(inviteResponse.getInvitationRejected())){
	    		onInvitationRejected(inviteResponse.getUser());
	    	}else if (Boolean.valueOf(inviteResponse.getFoundMatch())){
	    		onMatchFound(inviteResponse.getGame());
	    	}
	    }
	    
	    CheckInvitationResponse checkInviteResponse = response.getCheckInvitationResponse();
	    if (checkInviteResponse != null){
	    	// The invitation status object is read without a null check, so a check-invitation
	    	// section must carry one; the parsed boolean is passed on as whether the invitation
	    	// exists.
	    	boolean status = Boolean.valueOf(checkInviteResponse.getInvitationStatus().getStatus());
	    	onInvitation(checkInviteResponse.getUser(), status);
	    }
	    
	    SearchGameResponse searchGameResponse = response.getSearchGameResponse();
	    // Invite and search sections both lead to onMatchFound, so a reply where both report a
	    // match calls it twice.
	    if (searchGameResponse != null 
	    		&& Boolean.valueOf(searchGameResponse.getFoundMatch())){
	    	onMatchFound(searchGameResponse.getGame());
	    }
	    
	    GetAsyncGamesResponse asyncResponse = response.getAsyncGamesResponse();
	    if (asyncResponse != null){
	    	onAsyncGames(asyncResponse.getWaitingForUser(), asyncResponse.getWaitingForOpponent(), asyncResponse.getFinished());
	    }
	    
	    GetAchievementResponse achievementResponse = response.getAchievementResponse();
	    if (achievementResponse != null){
	    	// The section object itself is passed where a List<Achievement> is expected, so
	    	// GetAchievementResponse serves directly as that list.
	    	onAchievements(achievementResponse);
	    }
	    
	    GetAdditionalDataResponse additionalDataResponse = response.getAdditionalDataResponse();
	    if(additionalDataResponse != null){
	    	onAdditionalData(additionalDataResponse.getAnswer());
	    }
	    
	}

	/**
	 * The callbacks from here on are empty, so an event with no override is silently dropped.
	 * onErrorResponse is never called by the parsing above; its VolleyError comes from Volley's
	 * request handling, not from a status in a parsed reply.
	 */
	@Override
	public void onError(Status status) {}
	
	@Override
	public void onErrorResponse(VolleyError error) {}
	
	@Override
	public void onUserRegistration(User user){}
	
	@Override
	public void onUserUpdate(User user){}
	
	@Override
	public void onGameInformation(GameInfo info){}
	
	@Override
	public void onFriends(List<User> friends){}

	@Override
	public void onRanks(List<User> rankings){}
	
	@Override
	public void onHistory(GetGameHistoryResponse history){}
	
	@Override
	public void onLobbyInfo(LobbyInfo info){}
	
	@Override
	public void onFriendAdded(User user){}
	
	@Override
	public void onFriendDelete(User user){}
	
	@Override
	public void onRegularLeftGame(){}
	
	@Override
	public void onOwnDisconnect(){}
	
	@Override
	public void onOpponentDisconnect(User opponent){}
	
	@Override
	public void onOpponentChange(User opponent){}
	
	@Override
	public void onMovesReceived(List<Move> moves){}
	
	@Override
	public void onGlobalInformation(GetGlobalInformationResponse info){}

	@Override
	public void onSendMove(){}
	
	@Override
	public void onSendLocalResult(SendLocalGameResultResponse result){}
	
	@Override
	public void onChatMessage(List<ChatMessageResponse.ChatMessage> messages){}
	
	@Override
	public void onInvitationRejected(User by){};
	
	@Override
	public void onAsyncGames(List<Game> waitingForUser, List<Game> waitingForOpponent, List<Game> finished){};
	
	@Override
	public void onInvitation(User from, boolean exists){};
	
	@Override
	public void onMatchFound(Game game){};
	
	@Override
	public void onAchievements(List<Achievement> achievements){};

	@Override
	public void onAdditionalData(String additionalData){};
	
	@Override
	public void onGameData(String gameData){};
}
