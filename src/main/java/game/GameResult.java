package game;

/**
 * reportGameResult sends the constant's name as the result.
 */
public enum GameResult {
	NONE, ABORT, WON, LOST, DRAW
}
