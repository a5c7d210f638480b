/*
 * Lobby state: start and stop forward to the GameApi, resume starts both lobby-state retrieval and
 * invitation checking, and pause stops both, so FSM.change away from the lobby ends each of them
 * before the next state resumes.
 */
package com.tortaria.chess.FSM;

import android.util.Log;

import gameapi.GameApi;

public class LobbyState implements State<GameApi> {

    private static final String TAG = LobbyState.class.getName();

    @Override
    public void onStart(GameApi ref) {
        Log.d(TAG, "Start");
        ref.start();
    }

    @Override
    public void onResume(GameApi ref) {
        Log.d(TAG, "Resume");
        ref.startGetLobbyState();
        ref.startCheckInvitations();
    }

    @Override
    public void onPause(GameApi ref){
        Log.d(TAG, "Pause");
        ref.stopGetLobbyState();
        ref.stopCheckInvitations();
    }

    @Override
    public void onStop(GameApi ref) {
        Log.d(TAG, "Stop");
        ref.stop();
    }
}
