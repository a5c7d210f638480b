/*
 * Phase used when no game runs: it ignores moves, turns and promotion choices and reports that no
 * game is running.
 */
package com.tortaria.chess.controller;

import dalrotix.engine.Move;

public class GamePhaseNoGame implements GameController.GamePhase {

    @Override
    public void reportPromotePiece(int choice) {

    }

    @Override
    public void makeMove(Move move, boolean fromRemote) {

    }

    @Override
    public void makeTurn() {

    }

    @Override
    public boolean isGameRunning() {
        return false;
    }
}
