/*
 * Names Callback<String> for dialogs that return the text the user entered.
 */
package com.tortaria.chess;

public interface InputDialogCallback extends Callback<String> {
}
