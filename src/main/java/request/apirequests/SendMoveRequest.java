/*
 * Request of type sendMove whose single field is a game.Move, which Gson writes as a nested JSON
 * object under the key move.
 */
package request.apirequests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Move;

import request.ServerRequestTypeImplementation;

public class SendMoveRequest extends ServerRequestTypeImplementation{

	@Expose
	@SerializedName("move")
	private Move move;

	public SendMoveRequest(Move move) {
		super("sendMove");
		this.move = move;
	}
}
