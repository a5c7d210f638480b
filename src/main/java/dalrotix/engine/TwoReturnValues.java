package dalrotix.engine;

/**
 * Holds a pair of any type. Used for generics so a method can return two
 * values of any type as a useful object.
 *
 */
public final class TwoReturnValues<T1, T2> {
    public final T1 first;
    public final T2 second;

    /**
     * Package-private, so only dalrotix.engine code creates pairs; other packages just read the
     * final fields.
     */
    TwoReturnValues(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }
}
