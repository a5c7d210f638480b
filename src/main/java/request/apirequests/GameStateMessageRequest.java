/*
 * Typed request getGameStateMessages for one game, whose id is sent under gameId beside the type.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GameStateMessageRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	public GameStateMessageRequest(String gameId) {
		super("getGameStateMessages");
		this.gameId = gameId;
	}
}
