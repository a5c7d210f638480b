/*
 * Lists how a chess game can end, marks which side, if any, wins each outcome, and looks up
 * display text from a string array by ordinal.
 */
package com.tortaria.chess;

import android.content.Context;

/**
 * The possible Results of a game of chess. Keep in Order of res/strings.xml
 */
public enum ChessGameResult {
    /**
     * NONE and DRAW set neither flag; each LOST, QUIT or TIMEOUT result gives the win to the other
     * side.
     */
    NONE(false, false),
    DRAW(false, false),
    BLACK_LOST(true, false),
    WHITE_LOST(false, true),
    BLACK_QUIT(true, false),
    WHITE_QUIT(false, true),
    BLACK_TIMEOUT(true, false),
    WHITE_TIMEOUT(false, true),
    ;

    private final boolean whiteWins;
    private final boolean blackWins;

    ChessGameResult(final boolean whiteWins, final boolean blackWins){
        this.whiteWins=whiteWins;
        this.blackWins=blackWins;
    }

    public boolean isWhiteWin(){
        return whiteWins;
    }

    public boolean isBlackWin(){
        return blackWins;
    }

    /**
     * WHITE_LOST has ordinal 3, so it reads the fourth entry; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getString(Context c){
        return c.getResources().getStringArray(R.array.gameresult)[ordinal()];
    }
}
