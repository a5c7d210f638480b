/*
 * Gson target reading the JSON array moves into a list of game.Move, returned unchanged.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Move;

import java.util.List;

public class GetMovesResponse {

	@Expose
	@SerializedName("moves")
	private List<Move> moves;

	public List<Move> getMoves() {
		return moves;
	}
}
