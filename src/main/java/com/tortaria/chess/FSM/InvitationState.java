/*
 * Invitation-screen state: start and stop forward to the GameApi, resume calls startGetLobbyState
 * and pause calls stopGetLobbyState; unlike LobbyState it never touches invitation checking, so
 * switching here leaves that off.
 */
package com.tortaria.chess.FSM;

import android.util.Log;

import gameapi.GameApi;

public class InvitationState implements State<GameApi> {

    private static final String TAG = InvitationState.class.getName();

    @Override
    public void onStart(GameApi ref) {
        Log.d(TAG, "Start");
        ref.start();
    }

    @Override
    public void onResume(GameApi ref) {
        Log.d(TAG, "Resume");
        ref.startGetLobbyState();
    }

    @Override
    public void onPause(GameApi ref){
        Log.d(TAG, "Pause");
        ref.stopGetLobbyState();
    }

    @Override
    public void onStop(GameApi ref) {
        Log.d(TAG, "Stop");
        ref.stop();
    }
}
