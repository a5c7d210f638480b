/*
 * One-method callback that hands a single value of type T to its implementer.
 */
package com.tortaria.chess;

public interface Callback<T> {
    public void callback(T value);
}
