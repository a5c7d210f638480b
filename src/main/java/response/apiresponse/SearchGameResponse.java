/*
 * Gson target for a match search: the foundMatch flag as a string and, when present, the game
 * under the key game.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Game;

public class SearchGameResponse {

	@Expose
	@SerializedName("foundMatch")
	private String foundMatch;

	@Expose
	@SerializedName("game")
	private Game game;

	public String getFoundMatch() {
		return foundMatch;
	}

	public Game getGame() {
		return game;
	}
}
