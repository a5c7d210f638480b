/*
 * Gson target that sorts games into three lists by key: finished, waitingForUser and
 * waitingForOpponent. Each getter returns its list as parsed, so a missing key yields null rather
 * than an empty list.
 */
package response.apiresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import game.Game;

import java.util.List;

public class GetAsyncGamesResponse {

	@Expose
	@SerializedName("finished")
	private List<Game> finished;

	@Expose
	@SerializedName("waitingForUser")
	private List<Game> waitingForUser;

	@Expose
	@SerializedName("waitingForOpponent")
	private List<Game> waitingForOpponent;

	public List<Game> getFinished() {
		return finished;
	}

	public List<Game> getWaitingForUser() {
		return waitingForUser;
	}

	public List<Game> getWaitingForOpponent() {
		return waitingForOpponent;
	}
}
