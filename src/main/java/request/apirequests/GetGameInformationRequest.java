/*
 * Request for one game's details: passes getGameInformation to ServerRequestTypeImplementation and
 * carries the game id, as a string, under the JSON key gameId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetGameInformationRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	public GetGameInformationRequest(String gameId) {
		super("getGameInformation");
		this.gameId = gameId;
	}
}
