/*
 * Typed request getGameData, sending gameId and userId; the constructor takes the game id first,
 * both as strings.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetGameDataRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	@Expose
	@SerializedName("userId")
	private String userId;

	public GetGameDataRequest(String gameId, String userId) {
		super("getGameData");
		this.gameId = gameId;
		this.userId = userId;
	}
}
