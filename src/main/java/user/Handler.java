/*
 * Takes a value and returns whether it acted on it.
 */
package user;

public interface Handler<T> {
    boolean handle(T value);
}
