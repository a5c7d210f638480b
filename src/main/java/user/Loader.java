/*
 * Supplies a value without input; the implementations here read preferences.
 */
package user;

public interface Loader<T> {
    T load();
}
