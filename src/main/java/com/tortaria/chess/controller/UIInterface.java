/*
 * Callbacks through which a game controller pushes loading, board, clock, turn and result changes
 * to the screen, on top of the board callbacks it inherits from BoardInterface.
 */
package com.tortaria.chess.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortaria.chess.ChessGameResult;
import com.tortaria.chess.Figures;

import dalrotix.engine.Player;

import game.Game;

public interface UIInterface extends BoardInterface {

    void onWaitingForOpponent ();

    void onNoGameRunning ();

    void onNotYourTurn ();

    void onGameStateDraw (@NonNull dalrotix.engine.Game.GameState gameState);

    void onPieceLost (boolean isWhitePiece, Figures figure);

    void onLoad (boolean isLoading);

    void onInvalidMove (int source, int destination);

    void onRequestPromotePiece ();

    void onGameStateMate (@NonNull dalrotix.engine.Game.GameState gameState);

    void onGameStateResign (@NonNull dalrotix.engine.Game.GameState gameState);

    /**
     * The result may be null and is shown together with the server-side game object.
     */
    void onGameFinished (@Nullable ChessGameResult gameResult,@NonNull Game game);

    /**
     * When a turn times out, timeOutGame passes zero for both the time and the progress.
     */
    void onTime (long time, float progress);

    void onGameTurn (@NonNull Player playerWhite, @NonNull Player playerBlack, @NonNull dalrotix.engine.Game game);

    void onStatusUpdate (dalrotix.engine.Game game, boolean calcThinking);

    void makeNextMoveIfPossible ();
}
