/*
 * Error codes passed to ProductListener.onInAppError: NO_STORE when no manager matches the store,
 * NOT_AVAILABLE for unlisted products.
 */
package de.torvivex.inapp;

public class InAppError {
    public static final int NO_STORE = 1;
    public static final int NOT_AVAILABLE = 2;

    private final int id;
    private final String message;

    public InAppError(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int id() {
        return id;
    }

    public String message() {
        return message;
    }
}
