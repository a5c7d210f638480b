/*
 * Phase for a local game in which each side is a human or the computer. Board moves are accepted
 * only while a human is to move and are checked for legality by ChessController. Each turn
 * refreshes the position, informs the UI and starts the search when the computer is to move;
 * ChessController plays the search result itself.
 */
package com.tortaria.chess.controller;

import dalrotix.engine.Move;
import dalrotix.engine.Player;
import dalrotix.engine.Position;

public class GamePhaseOffline implements GameController.GamePhase {

    private final ChessController chessController;
    private final UIInterface uiInterface;

    public GamePhaseOffline(ChessController chessController, UIInterface uiInterface) {
        this.chessController = chessController;
        this.uiInterface = uiInterface;
    }

    @Override
    public void makeMove(Move move, boolean fromRemote) {

        final Player wPlayer = chessController.getPlayerWhite();
        final Player sPlayer = chessController.getPlayerBlack();
        final Position pos = chessController.getGame().pos;
        // fromRemote plays no part here; a move made on the computer's turn is dropped.
        boolean humanTurn = (pos.whiteMove && wPlayer.isHumanPlayer()) || (!pos.whiteMove && sPlayer.isHumanPlayer());
        if (humanTurn) {
            chessController.makeMove(move, true);
        }
    }

    @Override
    public void makeTurn() {
        // update comes first, so the UI is handed the current position and status.
        chessController.update();
        if (uiInterface != null) {
            uiInterface.onGameTurn(chessController.getPlayerWhite(), chessController.getPlayerBlack(), chessController.getGame());
        }
        final Player wPlayer = chessController.getPlayerWhite();
        final Player sPlayer = chessController.getPlayerBlack();
        final Position pos = chessController.getGame().pos;
        boolean computerTurn = pos.whiteMove && !wPlayer.isHumanPlayer()
                || !pos.whiteMove && !sPlayer.isHumanPlayer();
        if (computerTurn) {
            chessController.startComputer();
        }
    }

    @Override
    public void reportPromotePiece(int choice) {
        chessController.reportPromotePiece(choice);
    }

    @Override
    public boolean isGameRunning() {
        return true;
    }
}
