/*
 * Game-screen state: start and stop forward to the GameApi's own start and stop, resume calls
 * startGetGameState and startChat, and pause calls the matching stop methods, so the game-state
 * and chat calls are switched on and off together.
 */
package com.tortaria.chess.FSM;

import android.util.Log;

import gameapi.GameApi;

public class GameState implements State<GameApi> {

    private static final String TAG = GameState.class.getName();

    @Override
    public void onStart(GameApi ref) {
        Log.d(TAG, "Start");
        ref.start();
    }

    @Override
    public void onResume(GameApi ref) {
        Log.d(TAG, "Resume");
        ref.startGetGameState();
        ref.startChat();
    }

    @Override
    public void onPause(GameApi ref) {
        Log.d(TAG, "Pause");
        ref.stopGetGameState();
        ref.stopChat();
    }

    @Override
    public void onStop(GameApi ref) {
        Log.d(TAG, "Stop");
        ref.stop();
    }
}
