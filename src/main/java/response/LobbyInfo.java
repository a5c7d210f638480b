/*
 * Immutable snapshot of the lobby: how many users are in a game, in the lobby and searching, plus
 * an average waiting time. All four values are fixed by the constructor and only read through
 * getters.
 */
package response;

public class LobbyInfo {

	private final int userInGame;
	private final int userInLobby;
	private final int userSearching;
	/**
	 * Seconds.
	 */
	private final long avgWaitingTime;

	public LobbyInfo(int userInGame, int userInLobby, int userSearching, long avgWaitingTime) {
		this.userInGame = userInGame;
		this.userInLobby = userInLobby;
		this.userSearching = userSearching;
		this.avgWaitingTime = avgWaitingTime;
	}

	public int getUserInGame() {
		return userInGame;
	}

	public int getUserInLobby() {
		return userInLobby;
	}

	public int getUserSearching() {
		return userSearching;
	}

	public long getAvgWaitingTime() {
		return avgWaitingTime;
	}
}
