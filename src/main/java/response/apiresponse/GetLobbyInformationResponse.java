package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLobbyInformationResponse {

	@Expose
	@SerializedName("lobby")
	private String userInLobby;

	@Expose
	@SerializedName("inGame")
	private String userInGame;

	@Expose
	@SerializedName("searching")
	private String userSearching;

	@Expose
	@SerializedName("avgWaitingTime")
	private String waitingTime;

	public String getUserInLobby() {
		return userInLobby;
	}

	public String getUserInGame() {
		return userInGame;
	}

	public String getUserSearching() {
		return userSearching;
	}

	public String getWaitingTime() {
		return waitingTime;
	}
}
