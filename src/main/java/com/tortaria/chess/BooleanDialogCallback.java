/*
 * Names Callback<Boolean> for dialogs that end in a yes or no choice.
 */
package com.tortaria.chess;

public interface BooleanDialogCallback extends Callback<Boolean> {
}
