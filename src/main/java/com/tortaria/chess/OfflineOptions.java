/*
 * Immutable settings for an offline game: whether white and black are played by the computer, the
 * computer's difficulty and the time per turn. toJson and fromJson map the fields by name using
 * Gson, so renaming a field stops older JSON from filling it.
 */
package com.tortaria.chess;

import com.google.gson.Gson;

public class OfflineOptions {
  private final boolean whiteIsComputer;
  private final boolean blackIsComputer;
  private final ComputerDifficulty computerDifficulty;
  private final int timePerTurn;

  public OfflineOptions(boolean whiteIsComputer, boolean blackIsComputer,
      ComputerDifficulty computerDifficulty, int timePerTurn) {
    this.whiteIsComputer = whiteIsComputer;
    this.blackIsComputer = blackIsComputer;
    this.computerDifficulty = computerDifficulty;
    this.timePerTurn = timePerTurn;
  }

  public boolean whiteIsComputer() {
    return whiteIsComputer;
  }

  public boolean blackIsComputer() {
    return blackIsComputer;
  }

  public ComputerDifficulty computerDifficulty() {
    return computerDifficulty;
  }

  public int timePerTurn() {
    return timePerTurn;
  }

  public String toJson() {
    return new Gson().toJson(this);
  }

  static public OfflineOptions fromJson(String json) {
    return new Gson().fromJson(json, OfflineOptions.class);
  }
}
