/*
 * Carries a game-state message parsed by Gson. The four flag fields stay strings, and the listener
 * reads each with Boolean.parseBoolean, so only "true" in any letter case sets a flag.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import user.User;

/**
 *
 * Helper class to parse response of game related functions
 * @see User
 */
public class GameStateMessageResponse {

	private final static long serialVersionUID = 1L;
	
	@Expose
	@SerializedName("opponentHasChanged")
	private String opponentHasChanged;
	
	@Expose
	@SerializedName("regularLeftGame")
	private String regularLeftGame;
	
	@Expose
	@SerializedName("ownDisconnect")
	private String ownDisconnect;
	
	@Expose
	@SerializedName("opponentDisconnect")
	private String opponentDisconnect;
	
	/**
	 * Shared by the disconnect and opponent-change callbacks, and passed on even when it is null.
	 */
	@Expose
	@SerializedName("opponent")
	private User opponent;
	
	public String getRegularLeftGame(){
		return regularLeftGame;
	}
	
	public String getOpponentDisconnect(){
		return opponentDisconnect;
	}
	
	public String getOwnDisconnect(){
		return ownDisconnect;
	}
	
	public String getOpponentHasChanged(){
		return opponentHasChanged;
	}
	
	public User getOpponent(){
		return opponent;
	}
}
