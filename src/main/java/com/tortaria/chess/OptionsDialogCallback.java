/*
 * Callback whose result type is fixed to OfflineOptions.
 */
package com.tortaria.chess;

public interface OptionsDialogCallback extends Callback<OfflineOptions> {
}
