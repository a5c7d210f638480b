/*
 * Host operations that screens call: title, back button, drawer lock, keeping the screen on,
 * friend and challenge actions, and starting, quitting or leaving games.
 */
package com.tortaria.chess;

import com.tortaria.chess.views.InfoDrawer;

import user.User;

public interface NavDelegate {
  void setTitle(String title);

  void showBackButton(boolean show);

  void lockDrawer(int lockMode, int gravity);

  void setKeepScreenOn(boolean keepScreenOn);

  void addFriend(User user);

  void removeFriend(User user);

  void challenge(User user);

  void startOnlineGame();

  void startOfflineGame();
  
  void quitGame();

  void goBack();

  InfoDrawer infoDrawer();
}
