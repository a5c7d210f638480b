/*
 * Callbacks a screen receives when it becomes active or inactive.
 */
package com.tortaria.chess.frags;

public interface FragmentChangeListener {
    void onActivated();
    void onDeactivated();
}
