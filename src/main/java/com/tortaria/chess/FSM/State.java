/*
 * Four lifecycle callbacks that an FSM calls on its current state, each receiving the owner.
 */
package com.tortaria.chess.FSM;

public interface State<T>{

    void onStart (T ref);

    void onResume (T ref);

    void onPause (T ref);

    void onStop (T ref);
}
