/*
 * Finite state machine over a GameApi; start, stop, pause and resume forward the matching
 * lifecycle callback to whichever state is current, passing the owning GameApi.
 */
package com.tortaria.chess.FSM;

import gameapi.GameApi;

public class ApiFSM extends FSM<GameApi> {

    public ApiFSM(GameApi ref, State<GameApi> current) {
        super(ref, current);
    }

    public void resume() {
        state().onResume(owner());
    }

    public void pause() {
        state().onPause(owner());
    }

    public void start() {
        state().onStart(owner());
    }

    public void stop() {
        state().onStop(owner());
    }
}
