/*
 * Holds global server statistics, parsed by Gson under the JSON names in @SerializedName and
 * passed whole to onGlobalInformation without conversion. Counts and the average waiting time stay
 * strings, so callers must parse them. The setters let an instance be built by hand.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class GetGlobalInformationResponse {

	private final static long serialVersionUID = 1L;
	@Expose
	@SerializedName("lobby")
	private String userInLobby;
	@Expose
	@SerializedName("inGame")
	private String userInGame;
	@Expose
	@SerializedName("searching")
	private String userSearching;
	/**
	 * Entries keep the order of the rankToPoints JSON array.
	 */
	@Expose
	@SerializedName("rankToPoints")
	private ArrayList<String> ranks;
	/**
	 * A two-level map of strings, exactly as the gameSpecific object arrives; if the reply lacks
	 * that key, the field stays null.
	 */
	@Expose
	@SerializedName("gameSpecific")
	private Map<String, Map<String, String>> gameSpecific;
	@Expose
	@SerializedName("avgWaitingTime")
	private String waitingTime;
	
	public String getWaitingTime(){
		return waitingTime;
	}
	
	public void setWaitingTime(String waitingTime) {
		this.waitingTime = waitingTime;
	}

	public String getUserInLobby() {
		return userInLobby;
	}

	public void setUserInLobby(String userInLobby) {
		this.userInLobby = userInLobby;
	}

	public String getUserInGame() {
		return userInGame;
	}

	public void setUserInGame(String userInGame) {
		this.userInGame = userInGame;
	}

	public String getUserSearching() {
		return userSearching;
	}

	public void setUserSearching(String userSearching) {
		this.userSearching = userSearching;
	}

	public ArrayList<String> getRanks() {
		return ranks;
	}

	public void setRanks(ArrayList<String> ranks) {
		this.ranks = ranks;
	}

	public Map<String, Map<String, String>> getGameSpecific() {
		return gameSpecific;
	}

	public void setGameSpecific(Map<String, Map<String, String>> gameSpecific) {
		this.gameSpecific = gameSpecific;
	}

}
