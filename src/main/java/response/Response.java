/*
 * Holds a server reply as one object with a slot per kind of request, filled by Gson from JSON
 * keys named after those requests. No field has an initializer, so any key missing from a reply
 * leaves its slot null, and a null getter result means that key was absent. Several keys share the
 * type UserResponse, so the key, not the type, tells which operation answered. The
 * sendLocalGameResult key is the same string SendLocalGameResultRequest passes to its superclass.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
import response.apiresponse.SendMoveResponse;
import response.apiresponse.UserResponse;

public class Response {


	@Expose
	@SerializedName("loginUser")
	private UserResponse loginResponse;
	/**
	 * The getUserData key fills updateUserResponse, so the key name and the accessor name
	 * getUpdateUserResponse differ.
	 */
	@Expose
	@SerializedName("getUserData")
	private UserResponse updateUserResponse;
	/**
	 * createUser replies land here and are read through getRegisterResponse.
	 */
	@Expose
	@SerializedName("createUser")
	private UserResponse registerResponse;
	/**
	 * deleteFriend and addFriend both decode to UserResponse but into separate slots, one per key.
	 */
	@Expose
	@SerializedName("deleteFriend")
	private UserResponse deleteFriendResponse;
	@Expose
	@SerializedName("addFriend")
	private UserResponse addFriendResponse;
	@Expose
	@SerializedName("getFriends")
	private GetFriendsResponse getFriendsResponse;
	@Expose
	@SerializedName("getRanks")
	private GetRanksResponse getRanksResponse;
	/**
	 * inviteUser and the later getInvitationStatus key use different types, InvitationResponse and
	 * CheckInvitationResponse, held in inviteUserResponse and checkInvitationResponse.
	 */
	@Expose
	@SerializedName("inviteUser")
	private InvitationResponse inviteUserResponse;
	@Expose
	@SerializedName("getGameHistory")
	private GetGameHistoryResponse getGameHistoryResponse;
	/**
	 * setName and setPassword replies also decode to UserResponse, each in its own slot.
	 */
	@Expose
	@SerializedName("setName")
	private UserResponse setNameResponse;
	@Expose
	@SerializedName("setPassword")
	private UserResponse setPasswordResponse;
	@Expose
	@SerializedName("getInvitationStatus")
	private CheckInvitationResponse checkInvitationResponse;
	@Expose
	@SerializedName("searchGame")
	private SearchGameResponse searchGameResponse;
	@Expose
	@SerializedName("getGlobalInformation")
	private GetGlobalInformationResponse getGlobalInformationResponse;
	@Expose
	@SerializedName("getLobbyInformation")
	private GetLobbyInformationResponse getLobbyInformationResponse;
	/**
	 * getChatMessages fills chatMessageResponse and getGameStateMessages fills
	 * gameStateMessageResponse; neither field keeps the get prefix of its key.
	 */
	@Expose
	@SerializedName("getChatMessages")
	private ChatMessageResponse chatMessageResponse;
	@Expose
	@SerializedName("getGameStateMessages")
	private GameStateMessageResponse gameStateMessageResponse;
	@Expose
	@SerializedName("getMoves")
	private GetMovesResponse getMovesResponse;
	@Expose
	@SerializedName("sendMove")
	private SendMoveResponse sendMoveResponse;
	@Expose
	@SerializedName("getGameInformation")
	private GameInformationResponse gameInformationResponse;
	/**
	 * The getGames key fills asyncGamesResponse, which is read and written through
	 * getAsyncGamesResponse and setAsyncGamesResponse.
	 */
	@Expose
	@SerializedName("getGames")
	private GetAsyncGamesResponse asyncGamesResponse;
	@Expose
	@SerializedName("getAchievements")
	private GetAchievementResponse achievementResponse;
	/**
	 * getAdditionalData and setUserAdditionalData are separate keys: the first decodes to
	 * GetAdditionalDataResponse, the second, below, to UserResponse.
	 */
	@Expose
	@SerializedName("getAdditionalData")
	private GetAdditionalDataResponse additionalDataResponse;
	/**
	 * This key is the same string SendLocalGameResultRequest passes to its superclass.
	 */
	@Expose
	@SerializedName("sendLocalGameResult")
	private SendLocalGameResultResponse sendLocalGameResultResponse;
	@Expose
	@SerializedName("setUserAdditionalData")
	private UserResponse setUserAdditionalDataResponse;
	public SendLocalGameResultResponse getSendLocalGameResultResponse() {
		return sendLocalGameResultResponse;
	}
	/**
	 * Setters replace one slot and leave the others as they are; Gson fills fields directly by
	 * reflection and does not call them while decoding.
	 */
	public void setSendLocalGameResultResponse(
			SendLocalGameResultResponse sendLocalGameResultResponse) {
		this.sendLocalGameResultResponse = sendLocalGameResultResponse;
	}
	/**
	 * The double get in this name comes from the field being named after the getRanks key;
	 * getGetFriendsResponse, getGetGameHistoryResponse, getGetGlobalInformationResponse,
	 * getGetLobbyInformationResponse and getGetMovesResponse follow the same pattern.
	 */
	public GetRanksResponse getGetRanksResponse() {
		return getRanksResponse;
	}
	public InvitationResponse getInviteUserResponse() {
		return inviteUserResponse;
	}
	public void setInviteUserResponse(InvitationResponse inviteUserResponse) {
		this.inviteUserResponse = inviteUserResponse;
	}
	public void setGetRanksResponse(GetRanksResponse getRanksResponse) {
		this.getRanksResponse = getRanksResponse;
	}
	public UserResponse getAddFriendResponse() {
		return addFriendResponse;
	}
	public void setAddFriendResponse(UserResponse addFriendResponse) {
		this.addFriendResponse = addFriendResponse;
	}
	public UserResponse getRegisterResponse() {
		return registerResponse;
	}
	public void setRegisterResponse(UserResponse registerResponse) {
		this.registerResponse = registerResponse;
	}
	public UserResponse getDeleteFriendResponse() {
		return deleteFriendResponse;
	}
	public void setDeleteFriendResponse(UserResponse deleteFriendResponse) {
		this.deleteFriendResponse = deleteFriendResponse;
	}
	public GetFriendsResponse getGetFriendsResponse() {
		return getFriendsResponse;
	}
	public void setGetFriendsResponse(GetFriendsResponse getFriendsResponse) {
		this.getFriendsResponse = getFriendsResponse;
	}
	public UserResponse getSetNameResponse() {
		return setNameResponse;
	}
	public void setSetNameResponse(UserResponse setNameResponse) {
		this.setNameResponse = setNameResponse;
	}
	public UserResponse getSetPasswordResponse() {
		return setPasswordResponse;
	}
	public void setSetPasswordResponse(UserResponse setPasswordResponse) {
		this.setPasswordResponse = setPasswordResponse;
	}
	/**
	 * This pair reads and writes the setUserAdditionalData slot, not the getAdditionalData one;
	 * both accessor names drop the set prefix the field carries, so they are easy to confuse with
	 * getAdditionalDataResponse further down.
	 */
	public UserResponse getUserAdditionalDataResponse() {
		return setUserAdditionalDataResponse;
	}
	public void setUserAdditionalDataResponse(UserResponse setUserAdditionalDataResponse) {
		this.setUserAdditionalDataResponse = setUserAdditionalDataResponse;
	}
	public UserResponse getLoginResponse() {
		return loginResponse;
	}
	public void setLoginResponse(UserResponse loginResponse) {
		this.loginResponse = loginResponse;
	}
	public UserResponse getUpdateUserResponse() {
		return updateUserResponse;
	}
	public void setUpdateUserResponse(UserResponse updateUserResponse) {
		this.updateUserResponse = updateUserResponse;
	}
	public GetGameHistoryResponse getGetGameHistoryResponse() {
		return getGameHistoryResponse;
	}
	public void setGetGameHistoryResponse(
			GetGameHistoryResponse getGameHistoryResponse) {
		this.getGameHistoryResponse = getGameHistoryResponse;
	}
	public CheckInvitationResponse getCheckInvitationResponse() {
		return checkInvitationResponse;
	}
	public void setCheckInvitationResponse(
			CheckInvitationResponse checkInvitationResponse) {
		this.checkInvitationResponse = checkInvitationResponse;
	}
	public SearchGameResponse getSearchGameResponse() {
		return searchGameResponse;
	}
	public void setSearchGameResponse(SearchGameResponse searchGameResponse) {
		this.searchGameResponse = searchGameResponse;
	}
	public GetGlobalInformationResponse getGetGlobalInformationResponse() {
		return getGlobalInformationResponse;
	}
	public void setGetGlobalInformationResponse(
			GetGlobalInformationResponse getGlobalInformationResponse) {
		this.getGlobalInformationResponse = getGlobalInformationResponse;
	}
	public GetLobbyInformationResponse getGetLobbyInformationResponse() {
		return getLobbyInformationResponse;
	}
	public void setGetLobbyInformationResponse(
			GetLobbyInformationResponse getLobbyInformationResponse) {
		this.getLobbyInformationResponse = getLobbyInformationResponse;
	}
	public ChatMessageResponse getChatMessageResponse() {
		return chatMessageResponse;
	}
	public void setChatMessageResponse(ChatMessageResponse chatMessageResponse) {
		this.chatMessageResponse = chatMessageResponse;
	}
	public GameStateMessageResponse getGameStateMessageResponse() {
		return gameStateMessageResponse;
	}
	public void setGameStateMessageResponse(
			GameStateMessageResponse gameStateMessageResponse) {
		this.gameStateMessageResponse = gameStateMessageResponse;
	}
	public GetMovesResponse getGetMovesResponse() {
		return getMovesResponse;
	}
	public void setGetMovesResponse(GetMovesResponse getMovesResponse) {
		this.getMovesResponse = getMovesResponse;
	}
	/**
	 * sendMove replies decode to SendMoveResponse; a null here means the reply had no sendMove
	 * key.
	 */
	public SendMoveResponse getSendMoveResponse() {
		return sendMoveResponse;
	}
	public void setSendMoveResponse(SendMoveResponse sendMoveResponse) {
		this.sendMoveResponse = sendMoveResponse;
	}
	public GameInformationResponse getGameInformationResponse() {
		return gameInformationResponse;
	}
	public void setGameInformationResponse(
			GameInformationResponse gameInformationResponse) {
		this.gameInformationResponse = gameInformationResponse;
	}
	/**
	 * Returns the slot filled by the getGames key.
	 */
	public GetAsyncGamesResponse getAsyncGamesResponse() {
		return asyncGamesResponse;
	}
	public void setAsyncGamesResponse(GetAsyncGamesResponse asyncGamesResponse) {
		this.asyncGamesResponse = asyncGamesResponse;
	}
	public GetAchievementResponse getAchievementResponse() {
		return achievementResponse;
	}
	public void setAchievementResponse(GetAchievementResponse achievementResponse) {
		this.achievementResponse = achievementResponse;
	}
	/**
	 * Returns the getAdditionalData slot, distinct from the UserResponse held for
	 * setUserAdditionalData.
	 */
	public GetAdditionalDataResponse getAdditionalDataResponse() {
		return additionalDataResponse;
	}
	public void setAdditionalDataResponse(
			GetAdditionalDataResponse additionalDataResponse) {
		this.additionalDataResponse = additionalDataResponse;
	}
	
}
