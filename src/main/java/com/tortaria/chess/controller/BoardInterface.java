/*
 * Board display callbacks: a new position, a played move, and the selected source and destination
 * cells.
 */
package com.tortaria.chess.controller;

import dalrotix.engine.Position;

public interface BoardInterface {

    void onPosition(Position pos);

    void onMove(int from, int to);

    void onSourceSelection(int cell);

    void onDestinationSelection(int cell);
}
