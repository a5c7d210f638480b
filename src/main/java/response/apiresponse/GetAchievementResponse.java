package response.apiresponse;

import game.Achievement;

import java.util.ArrayList;

/**
 * Arrives as a JSON array of achievements.
 */
public class GetAchievementResponse extends ArrayList<Achievement> {

	private static final long serialVersionUID = 1L;
}
