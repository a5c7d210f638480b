/*
 * Wraps the Game of a game information response; only fromGameResponse creates it.
 */
package game;

import response.apiresponse.GameInformationResponse;

public class GameInfo {

	private final Game game;

	private GameInfo(Game game) {
		this.game = game;
	}

	public static GameInfo fromGameResponse(GameInformationResponse response) {
		return new GameInfo(response.getGame());
	}
}
