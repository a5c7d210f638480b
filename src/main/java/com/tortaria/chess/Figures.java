/*
 * Lists five piece kinds; declaration order sets each ordinal.
 */
package com.tortaria.chess;

public enum Figures {
    PAWN,
    KNIGHT,
    BISHOP,
    ROOK,
    QUEEN
}
