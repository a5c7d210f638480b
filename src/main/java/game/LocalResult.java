/*
 * An empty class with no members, used only as the parameter type of GameApi.sendLocalGameResult.
 */
package game;

public class LocalResult {
}
