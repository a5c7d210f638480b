/*
 * Gson target with four optional parts: the strings invitationRejected and foundMatch, kept as
 * text rather than booleans, plus a user and a game. Any key missing from the reply leaves its
 * getter returning null.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Game;

import user.User;

public class InvitationResponse {

	@Expose
	@SerializedName("invitationRejected")
	private String invitationRejected;

	@Expose
	@SerializedName("foundMatch")
	private String foundMatch;

	@Expose
	@SerializedName("user")
	private User user;

	@Expose
	@SerializedName("game")
	private Game game;

	public String getInvitationRejected() {
		return invitationRejected;
	}

	public String getFoundMatch() {
		return foundMatch;
	}

	public User getUser() {
		return user;
	}

	public Game getGame() {
		return game;
	}
}
