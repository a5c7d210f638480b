/*
 * Sent and received through Gson: the game a move belongs to and the move string, under gameId and
 * moveString.
 */
package game;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A move in UCI notation, e.g. "e2e4" or "e7e8q".
 */
public class Move {

	@Expose
	@SerializedName("gameId")
	private String gameId;

	@Expose
	@SerializedName("moveString")
	private String moveString;

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getMoveString() {
		return moveString;
	}

	public void setMoveString(String moveString) {
		this.moveString = moveString;
	}
}
