/*
 * Phase for a game against a remote player. Local moves are checked for legality, while a move for
 * the remote side is played unchecked and only when it comes from the remote source. Each turn
 * refreshes the position and informs the UI; unlike the offline phase it never starts a search.
 */
package com.tortaria.chess.controller;

import dalrotix.engine.Move;
import dalrotix.engine.Player;
import dalrotix.engine.Position;

public class GamePhaseOnline implements GameController.GamePhase {

    private final ChessController chessController;
    private final UIInterface uiInterface;

    public GamePhaseOnline(ChessController chessController, UIInterface uiInterface) {
        this.chessController = chessController;
        this.uiInterface = uiInterface;
    }

    @Override
    public void makeMove(Move move, boolean fromRemote) {

        final Player wPlayer = chessController.getPlayerWhite();
        final Player sPlayer = chessController.getPlayerBlack();
        final Position pos = chessController.getGame().pos;
        // Local side to move: the move is checked. Remote side: it is played unchecked, and only
        // when fromRemote is true.
        boolean localTurn = (pos.whiteMove && !wPlayer.isRemotePlayer()) ||
                (!pos.whiteMove && !sPlayer.isRemotePlayer());
        if (localTurn) {
            chessController.makeMove(move, true);
        } else if (fromRemote) {
            chessController.makeMove(move, false);
        }
    }

    @Override
    public void makeTurn() {
        // Recomputes the legal moves cached for piece queries before the UI is told of the turn.
        chessController.update();
        if (uiInterface != null) {
            uiInterface.onGameTurn(chessController.getPlayerWhite(),
                    chessController.getPlayerBlack(),
                    chessController.getGame());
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
