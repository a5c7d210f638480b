package game;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import user.User;

public class Game {

	@Expose
	@SerializedName("gameId")
	private String gameId;

	/**
	 * "1" plays white, "2" black.
	 */
	@Expose
	@SerializedName("team")
	private String team;

	@Expose
	@SerializedName("opponent")
	private User opponent;

	/**
	 * Points the user gained or lost in this game, as a decimal string.
	 */
	@Expose
	@SerializedName("scoreUser")
	private String scoreUser;

	public String getGameId() {
		return gameId;
	}

	public String getTeam() {
		return team;
	}

	public User getOpponent() {
		return opponent;
	}

	public void setOpponent(User opponent) {
		this.opponent = opponent;
	}

	public String getScoreUser() {
		return scoreUser;
	}
}
