/*
 * Request for the moves of one game: its type is getMoves, and the game id goes as a string under
 * gameId.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ServerRequestTypeImplementation;

public class GetMovesRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("gameId")
	private String gameId;

	public GetMovesRequest(String gameId) {
		super("getMoves");
		this.gameId = gameId;
	}
}
