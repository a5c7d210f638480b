/*
 * Lists computer difficulty levels, each with a label string resource, a thinking time in
 * milliseconds that doubles per level from 1000 to 16000, and a random mode flag that only
 * VERY_EASY sets.
 */
package com.tortaria.chess;

import android.content.Context;

public enum ComputerDifficulty {
    VERY_EASY(R.string.difficulty_very_easy, 1000, true),
    EASY(R.string.difficulty_easy, 2000, false),
    MEDIUM(R.string.difficulty_medium, 4000, false),
    HARD(R.string.difficulty_difficult, 8000, false),
    VERY_HARD(R.string.difficulty_very_difficult, 16000, false)
    ;

    private final int resId;
    private final int computerTimeMs;
    private final boolean randomMode;

    ComputerDifficulty(final int resId, final int computerTimeMs, final boolean randomMode){
        this.resId = resId;
        this.computerTimeMs = computerTimeMs;
        this.randomMode = randomMode;
    }

    public boolean isRandomMode() {
        return randomMode;
    }

    public int getComputerTimeMs() {
        return computerTimeMs;
    }

    /**
     * Overloads rather than overrides Object.toString, so toString() without a Context still
     * returns the constant name.
     */
    public String toString(Context context){
        return context.getResources().getString(resId);
    }
}
