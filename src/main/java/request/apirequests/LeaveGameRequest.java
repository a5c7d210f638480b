/*
 * Request of type leaveGame that names the game to leave by its id under the key gameId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class LeaveGameRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	public LeaveGameRequest(String gameId) {
		super("leaveGame");
		this.gameId = gameId;
	}
}
