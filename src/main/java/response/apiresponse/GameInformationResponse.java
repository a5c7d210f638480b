/*
 * Gson target wrapping the single game.Game found under the key game.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Game;

public class GameInformationResponse {

	@Expose
	@SerializedName("game")
	private Game game;

	public Game getGame() {
		return game;
	}
}
