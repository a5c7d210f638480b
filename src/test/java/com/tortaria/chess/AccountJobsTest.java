/*
 * Robolectric tests of the account flows, driven through the real MainActivity against a fresh
 * game server. They cover registration on first launch and reuse on restart, the menu dialogs for
 * password, name, new account and login, the options menu switches, sharing, and how the server's
 * errors become toasts. One further test works on UserManagerImplementation directly to check what
 * its storage keeps across instances. Server state is changed behind the app's back with post, and
 * each async result is waited for with AppHost.runUntil.
 */
package com.tortaria.chess;

import static com.tortaria.chess.ScreensJobsTest.auth;
import static com.tortaria.chess.ScreensJobsTest.dialog;
import static com.tortaria.chess.ScreensJobsTest.enter;
import static com.tortaria.chess.ScreensJobsTest.list;
import static com.tortaria.chess.ScreensJobsTest.menu;
import static com.tortaria.chess.ScreensJobsTest.post;
import static com.tortaria.chess.ScreensJobsTest.press;
import static com.tortaria.chess.ScreensJobsTest.pull;
import static com.tortaria.chess.ScreensJobsTest.row;
import static com.tortaria.chess.ScreensJobsTest.text;
import static com.tortaria.chess.ScreensJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import user.HashPassword;
import user.User;
import user.UserManager;
import user.UserManagerImplementation;

/** The account, its menu actions, the options menu and sharing, and the user storage they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Gives each test a fresh game server and closes every app opened through it after the test.
	 */
	@Rule public AppHost host = new AppHost();

	@Test
	public void accountIsRegisteredOnceShownOnTheUserPageAndReusedOnTheNextStart() throws Exception {
		ActivityController<MainActivity> first = host.launch();
		MainActivity a = first.get();
		User me = a.getCurrentUser();
		RecyclerView page = list(a, 0);
		// The user page has two rows, the name row and then the stats row; waiting for a count of
		// 2 keeps the test from reading rows before the adapter is filled.
		AppHost.runUntil(() -> page.getAdapter() != null && page.getAdapter().getItemCount() == 2);
		assertEquals("Player1", text(row(page, 0), R.id.tvName));
		View stats = row(page, 1);
		// A fresh account shows a score of 1000.0 and 0 games, and its rl3 row is hidden.
		assertEquals("1000.0", text(stats, R.id.tvScoreValue));
		assertEquals("0", text(stats, R.id.tvGamesValue));
		assertEquals(View.GONE, stats.findViewById(R.id.rl3).getVisibility());

		// The rename is posted straight to the server under this user's credentials, so only the
		// pull on page 0 can bring it into the app.
		post(auth(me), "{\"type\":\"setName\",\"userName\":\"Renamed\"}");
		pull(a, 0);
		AppHost.runUntil(() -> text(row(page, 0), R.id.tvName).equals("Renamed"));

		// Destroying the first activity and starting a new one checks that the stored account is
		// reused, with the same id and the name as last loaded.
		first.pause().stop().destroy();
		MainActivity next = host.start();
		assertEquals(me.id(), next.getCurrentUser().id());
		assertEquals("Renamed", next.getCurrentUser().name());
		// Exactly one rank entry means the second start registered no new account on the server.
		assertEquals(1, post(auth(me), "{\"type\":\"getRanks\"}").getAsJsonObject("getRanks").getAsJsonArray("ranks").size());
	}

	@Test
	public void logInChangeNameAndPasswordAndCreateAccountFromTheMenu() throws Exception {
		MainActivity a = host.start();
		long first = a.getCurrentUser().id();
		menu(a, R.id.action_change_password);
		enter("secret");
		// The second entry differs from the first, so the change is refused with
		// password_not_equal and has to be started again from the menu.
		toast(a.getString(R.string.password_not_equal), () -> enter("secrets"));
		menu(a, R.id.action_change_password);
		enter("secret");
		enter("secret");
		// The stored password is the SHA-256 hex of the typed text, not the text itself.
		AppHost.runUntil(() -> HashPassword.getHashPassword("secret").equals(a.getCurrentUser().password()));
		menu(a, R.id.action_change_name);
		enter("Alice");
		AppHost.runUntil(() -> "Alice".equals(a.getCurrentUser().name()));

		menu(a, R.id.action_create_account);
		// Confirming create account registers a second user, which gets the next default name,
		// Player2.
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.runUntil(() -> a.getCurrentUser().id() != first);
		assertEquals("Player2", a.getCurrentUser().name());
		menu(a, R.id.action_change_name);
		// alice differs from Alice only in case and is still refused, so names clash regardless of
		// case.
		toast(a.getString(R.string.name_already_exists), () -> enter("alice"));

		menu(a, R.id.action_change_account);
		// A blank user name closes the login dialog without going on to ask for a password.
		enter(" ");
		assertFalse(dialog().isShowing());
		menu(a, R.id.action_change_account);
		enter("Alice");
		toast(a.getString(R.string.credentials_wrong), () -> enter("wrong"));
		menu(a, R.id.action_change_account);
		enter("Alice");
		enter("secret");
		// Logging in as Alice with the right password switches back to the first account's id.
		AppHost.runUntil(() -> a.getCurrentUser().id() == first);
		assertEquals("Alice", a.getCurrentUser().name());
		// Logging into a known account adds no third entry; the manager keeps exactly the two
		// accounts.
		assertEquals(2, a.api.userManager().allUser().size());
	}

	@Test
	public void optionsMenuSwitchesAreStoredAndPushIsToldToTheServer() throws Exception {
		MainActivity a = host.start();
		User me = a.getCurrentUser();
		post(auth(me), "{\"type\":\"pushSetToken\",\"token\":\"t\",\"pushType\":1}");
		Menu menu = new RoboMenu(a);
		// The options menu is built by hand on a RoboMenu and then prepared, so each switch shows
		// its stored state.
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		int[] switches = {R.id.menu_game_options_pushenable, R.id.menu_game_options_chatenable, R.id.menu_game_options_soundenable};
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++) {
			was[i] = menu.findItem(switches[i]).isChecked();
			a.onOptionsItemSelected(menu.findItem(switches[i]));
		}
		// Defaults are push and chat on and sound off; the loop flipped each switch once.
		assertTrue(was[0] && was[1] && !was[2]);
		Menu again = new RoboMenu(a);
		a.onCreateOptionsMenu(again);
		a.onPrepareOptionsMenu(again);
		for (int i = 0; i < 3; i++) {
			// A newly built menu shows every switch flipped, so the choices were stored and not
			// only shown.
			assertEquals(!was[i], again.findItem(switches[i]).isChecked());
		}
		// Turning push off reaches the server asynchronously, so the test polls getUserData until
		// pushActivated reads false; post's checked exception is rethrown as AssertionError
		// because BooleanSupplier cannot throw it.
		AppHost.runUntil(() -> {
			try {
				return !post(auth(me), "{\"type\":\"getUserData\",\"userId\":\"" + me.id() + "\"}").getAsJsonObject("getUserData")
						.getAsJsonObject("user").get("pushActivated").getAsBoolean();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void shareOpensTheChooserWithTitleAndMessage() {
		MainActivity a = host.start();
		menu(a, R.id.action_share);
		// Share starts a chooser for result; the wrapped send intent carries the subject and a
		// message holding the current name, Player1, and the app's store link.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Share Chess", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play Chess with me! My name is Player1. Get it here: market://details?id=com.tortaria.chess",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- rules

	@Test
	public void storedUsersAndTheCurrentOneSurviveARestartAndAnEarlySaveAndRemovedOnesStayGone() {
		Context context = RuntimeEnvironment.getApplication();
		UserManager manager = new UserManagerImplementation(context);
		// Robolectric gives each test a fresh application, so the first load finds no stored users
		// and no current user.
		manager.load();
		assertNull(manager.currentUser());
		Gson gson = new Gson();
		manager.add(gson.fromJson("{\"userId\":\"5\",\"userName\":\"Ann\",\"password\":\"p5\"}", User.class));
		User bob = gson.fromJson("{\"userId\":\"7\",\"userName\":\"Bob\",\"password\":\"p7\"}", User.class);
		manager.add(bob);
		manager.activate(bob);
		manager.save();

		// A new manager that saves before ever loading must not wipe what was stored; the next
		// load still sees both users, with Bob current and his password kept.
		new UserManagerImplementation(context).save();
		UserManager restarted = new UserManagerImplementation(context);
		restarted.load();
		assertEquals(2, restarted.allUser().size());
		assertEquals("Bob", restarted.currentUser().name());
		assertEquals("p7", restarted.currentUser().password());

		// Removing every user and saving leaves the storage empty, both before a new manager loads
		// and after it does.
		for (User user : restarted.allUser())
			restarted.remove(user);
		restarted.save();
		UserManager emptied = new UserManagerImplementation(context);
		assertTrue(emptied.allUser().isEmpty());
		emptied.load();
		assertTrue(emptied.allUser().isEmpty());
	}

	@Test
	public void serverErrorsBecomeTheirToasts() throws Exception {
		MainActivity a = host.start();
		User me = a.getCurrentUser();
		menu(a, R.id.action_change_account);
		enter("Nobody");
		// An unknown user name fails with the same credentials_wrong toast as a wrong password.
		toast(a.getString(R.string.credentials_wrong), () -> enter("secret"));
		menu(a, R.id.action_add_friend);
		// An unknown friend name is shown as the raw message friend_not_found, not as a string
		// resource.
		toast("friend_not_found", () -> enter("Nobody"));
		// Changing the password on the server behind the app's back leaves the app's stored one
		// stale, so the next updateUser fails with credentials_wrong.
		post(auth(me), "{\"type\":\"setPassword\",\"password\":\"" + HashPassword.getHashPassword("elsewhere") + "\"}");
		toast(a.getString(R.string.credentials_wrong), a::updateUser);
	}
}
