package response.apiresponse;

import game.Game;

import java.util.ArrayList;

/**
 * Arrives as a JSON array of games.
 */
public class GetGameHistoryResponse extends ArrayList<Game> {

	private static final long serialVersionUID = 1L;
}
