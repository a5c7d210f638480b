package game;

/**
 * Has no fields or methods; the callers only pass achievements on as a list.
 */
public class Achievement {
}
