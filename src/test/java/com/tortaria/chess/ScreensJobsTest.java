/*
 * Robolectric tests that drive MainActivity through the AppHost rule, covering the start screen,
 * the navigation drawer, the ranks, friends and games pages, instructions and impressum, network
 * loss, and two date-formatting rules. Most tests first set up server state as a second client
 * through otherUser and post, then start the activity, move between pages with nav and wait with
 * AppHost.runUntil for asynchronous loads. The UI helpers tap rows, dialogs and menu items and
 * then run the main looper, so work posted by a tap has finished before the next assertion.
 */
package com.tortaria.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.StateViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import user.User;

/** Start, the list pages, instructions/impressum, navigation and connectivity, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
	/**
	 * The first and privacy-link tests use open() and begin offline, and the first one brings the
	 * network up itself; the other tests use start() when they need the signed-in user at once.
	 */
	@Rule public AppHost host = new AppHost();

	// ---- helpers shared with AccountJobsTest

	/** Posts requests to the stand-in server as another client would; auth may be null. */
	static JsonObject post(String auth, String... requests) throws IOException {
		// Uses the requestUrl string resource, which is the same endpoint the app talks to, so
		// both clients share one server state.
		HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.requestUrl)).openConnection();
		c.setDoOutput(true);
		// Each request is raw JSON joined with commas, and auth is left out when it is null; for
		// example post(null, "{\"type\":\"createUser\"}") sends
		// {"requests":[{"type":"createUser"}]}.
		String body = "{" + (auth == null ? "" : "\"auth\":" + auth + ",") + "\"requests\":[" + String.join(",", requests) + "]}";
		// The body goes out URL-encoded as the form field postData, and setDoOutput turns the call
		// into a POST.
		c.getOutputStream().write(("postData=" + URLEncoder.encode(body, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			// Any answer whose status.result is not "ok" fails the test, and the failure message
			// is the whole answer.
			assertEquals(answer.toString(), "ok", answer.getAsJsonObject("status").get("result").getAsString());
			// The response object is keyed by request type, so callers read
			// getAsJsonObject("createUser") or ("searchGame").
			return answer.getAsJsonObject("response");
		}
	}

	static String auth(String id, String password) {
		return "{\"userId\":\"" + id + "\",\"password\":\"" + password + "\"}";
	}

	static String auth(User u) {
		// The numeric id becomes a JSON string through String.valueOf, matching the userId strings
		// that otherUser returns.
		return auth(String.valueOf(u.id()), u.password());
	}

	/** A new account made by another client: its user object (userId, userName, password). */
	static JsonObject otherUser() throws IOException {
		// Accounts are named in creation order: the lone account in the first test is Player1, and
		// the friends test shows the app's own account becoming Player2 after one other user.
		return post(null, "{\"type\":\"createUser\"}").getAsJsonObject("createUser").getAsJsonObject("user");
	}

	static void idle() {
		// Runs every task that is due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// The cast fails if the latest dialog is a plain Dialog rather than an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title() {
		return text(dialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle);
	}

	static void press(int button) {
		// Idling after the click lets the dismissal and any work posted by the button listener
		// finish.
		dialog().getButton(button).performClick();
		idle();
	}

	/** Types into the open input dialog and presses OK. */
	static void enter(String text) {
		((EditText) dialog().findViewById(R.id.etInput)).setText(text);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	static void menu(MainActivity a, int id) {
		// A one-item RoboMenu gives onOptionsItemSelected a real MenuItem; only its id matters, so
		// the title is left empty.
		Menu menu = new RoboMenu(a);
		menu.add(0, id, 0, "");
		a.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** Runs the action and waits for the toast (other toasts may come between). */
	static void toast(String expected, Runnable action) {
		// Clearing first keeps a toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		action.run();
		// showedToast looks at every toast since the reset, so other toasts shown before the
		// expected one do no harm.
		AppHost.runUntil(() -> ShadowToast.showedToast(expected));
	}

	static RecyclerView drawer(MainActivity a) {
		return a.findViewById(R.id.navigation_drawer).findViewById(R.id.recyclerView);
	}

	/** Taps a row of the left navigation drawer. */
	static void nav(MainActivity a, int position) {
		// The click goes to the row's rl1 child, and then 500 ms of looper time lets the delayed
		// work from the tap run.
		row(drawer(a), position).findViewById(R.id.rl1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Pull to refresh on a list page. */
	static void pull(MainActivity a, int page) {
		((SwipeRefreshLayout.OnRefreshListener) a.fragments.get(page)).onRefresh();
	}

	static RecyclerView list(MainActivity a, int page) {
		// Page indexes match the drawer rows and pager positions, so nav(a, 3) pairs with list(a,
		// 3).
		return a.fragments.get(page).getView().findViewById(R.id.recyclerView);
	}

	/** The row view at an adapter position, scrolled into view. */
	static View row(RecyclerView list, int position) {
		// findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
		// helper scrolls first and lets 500 ms of layout pass.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int drawable(View row, int id) {
		// Gives the resource id the drawable was inflated from, which tests compare with
		// R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean shown(MainActivity a, int id) {
		// Counts only VISIBLE; both INVISIBLE and GONE give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void network(MainActivity a, boolean up) {
		if (up) {
			Launcher.networkUp(a);
		} else {
			// Clearing the active network alone would go unnoticed, so the connectivity broadcast
			// is sent as well to reach the activity's receiver.
			shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		idle();
	}

	// ---- jobs

	@Test
	public void startShowsDrawersAndPagesAndGoesOnlineWhenTheNetworkComes() {
		// The activity starts offline, so the offline warning is showing.
		MainActivity a = host.open().get();
		assertEquals("Profile", a.getSupportActionBar().getTitle());
		assertTrue(shown(a, R.id.rlOffline));
		assertEquals(8, ((StateViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		// The end drawer stays locked closed while no game is running.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.END));
		assertEquals(8, drawer(a).getAdapter().getItemCount());
		View games = row(drawer(a), 2);
		assertEquals("Games", text(games, R.id.tvTitle));
		assertEquals(R.drawable.ic_nav_games, drawable(games, R.id.ivIcon));
		// Of the two rows checked, only the Games row shows the small button.
		assertTrue(games.findViewById(R.id.ivSmallButton).getVisibility() == View.VISIBLE);
		assertFalse(row(drawer(a), 3).findViewById(R.id.ivSmallButton).getVisibility() == View.VISIBLE);

		Launcher.networkUp(a);
		// Runs one task at a time, for at most 100 tasks, and stops as soon as the warning hides,
		// so the progress overlay can still be seen before the login finishes.
		for (int i = 0; i < 100 && shown(a, R.id.rlOffline); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(shown(a, R.id.rlOffline));
		assertTrue(shown(a, R.id.rlProgress));
		AppHost.runUntil(() -> a.getCurrentUser() != null && !shown(a, R.id.rlProgress));
		assertEquals("Player1", a.getCurrentUser().name());
	}

	@Test
	public void ranksListEveryUserAndScrollToTheCurrentOne() throws Exception {
		// Twenty other accounts are created before the app's own, so the list holds 21 rows and
		// the app's account, Player21, sits at position 20.
		for (int i = 0; i < 20; i++) {
			otherUser();
		}
		MainActivity a = host.start();
		nav(a, 3);
		assertEquals("Ranks", a.getSupportActionBar().getTitle());
		RecyclerView ranks = list(a, 3);
		AppHost.runUntil(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() == 21);
		// The list scrolls by itself until the current user's row at position 20 is visible.
		AppHost.runUntil(() -> ((LinearLayoutManager) ranks.getLayoutManager()).findLastVisibleItemPosition() == 20);

		View first = row(ranks, 0);
		assertEquals("Player1", text(first, R.id.tvName));
		// Ranks are padded to three characters, so rank 1 reads "  1".
		assertEquals("  1", text(first, R.id.tvRank));
		assertEquals(R.drawable.rank4, drawable(first, R.id.ivRank));
		assertEquals(R.drawable.flag_none, drawable(first, R.id.ivFlag));
		first.performClick();
		// Tapping a row inserts a details row directly below it, at position + 1; a new account
		// scores 1000.0.
		View details = row(ranks, 1);
		assertEquals("1000.0", text(details, R.id.tvScoreValue));
		toast("Player1 is now your friend", () -> details.findViewById(R.id.btnAddFriend).performClick());
		details.findViewById(R.id.btnChallenge).performClick();
		idle();
		assertEquals("Waiting for Player1", title());
		press(DialogInterface.BUTTON_NEGATIVE);

		// With the first details row inserted, the own row has moved from 20 to 21; its details at
		// 22 hide the rl3 section.
		row(ranks, 21).performClick();
		assertEquals(View.GONE, row(ranks, 22).findViewById(R.id.rl3).getVisibility());
	}

	@Test
	public void friendsAreAddedByNameListedAndRemoved() throws Exception {
		otherUser();
		MainActivity a = host.start();
		nav(a, 1);
		menu(a, R.id.action_add_friend);
		// The app's own account is Player2 here, so adding that name is refused.
		toast("You can not add yourself as a friend", () -> enter("Player2"));
		menu(a, R.id.action_add_friend);
		// The lowercase "player1" still finds and adds Player1.
		toast("Player1 is now your friend", () -> enter("player1"));
		RecyclerView friends = list(a, 1);
		AppHost.runUntil(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 1);
		View friend = row(friends, 0);
		assertEquals("Player1", text(friend, R.id.tvName));
		friend.performClick();
		// On a friend's details row, the btnAddFriend button removes the friend, and the progress
		// overlay shows until the list has been reloaded empty.
		row(friends, 1).findViewById(R.id.btnAddFriend).performClick();
		assertTrue(shown(a, R.id.rlProgress));
		AppHost.runUntil(() -> friends.getAdapter().getItemCount() == 0 && !shown(a, R.id.rlProgress));
	}

	@Test
	public void gamesPageShowsHistoryLobbyAndStartsGames() throws Exception {
		JsonObject other = otherUser();
		MainActivity a = host.start();
		User me = a.getCurrentUser();
		AppHost.runUntil(() -> list(a, 2).getAdapter() != null);
		// The other user searches first, so the app user's search at the next step returns the
		// shared game and its gameId.
		post(auth(other.get("userId").getAsString(), other.get("password").getAsString()), "{\"type\":\"searchGame\"}");
		String gameId = post(auth(me), "{\"type\":\"searchGame\"}").getAsJsonObject("searchGame").getAsJsonObject("game").get("gameId").getAsString();
		// The win is reported from the app user's side against the other account.
		post(auth(me), "{\"type\":\"reportGameResult\",\"gameId\":\"" + gameId + "\",\"opponentId\":\"" + other.get("userId").getAsString() + "\",\"result\":\"WON\"}");

		nav(a, 2);
		pull(a, 2);
		RecyclerView games = list(a, 2);
		AppHost.runUntil(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1);
		View game = row(games, 0);
		assertEquals("Player1", text(game, R.id.tvName));
		// The row names the opponent, Player1, and shows the app user's gain of +16.
		assertEquals("+16", text(game, R.id.tvScore));
		game.performClick();
		// The opponent's details show 1000 - 16 = 984.0.
		assertEquals("984.0", text(row(games, 1), R.id.tvScoreValue));

		View page = a.fragments.get(2).getView();
		// Waits until the lobby counters read 0/2 users and 00:00.
		AppHost.runUntil(() -> text(page, R.id.tvUsersValue).equals("0/2"));
		assertEquals("00:00", text(page, R.id.tvTimeValue));

		page.findViewById(R.id.btnStartRandom).performClick();
		idle();
		assertEquals(a.getString(R.string.searching_message), title());
		press(DialogInterface.BUTTON_NEGATIVE);
		page.findViewById(R.id.btnStartOffline).performClick();
		idle();
		assertTrue(dialog().isShowing());
		// The offline start opens the options dialog, which contains the spTime spinner.
		assertTrue(dialog().findViewById(R.id.spTime) != null);
	}

	@Test
	@Config(qualifiers = "de")
	public void instructionsLoadInTheDeviceLanguageAndImpressumHasLinks() {
		MainActivity a = host.start();
		nav(a, 5);
		assertEquals("Instructions", a.getSupportActionBar().getTitle());
		WebView web = a.fragments.get(5).getView().findViewById(R.id.webView);
		// The expected address is requestUrl with /api replaced by /instructions?lang=de, where
		// lang comes from the de qualifier.
		assertEquals(a.getString(R.string.requestUrl).replace("/api", "/instructions?lang=de"), shadowOf(web).getLastLoadedUrl());
		nav(a, 6);
		TextView impressum = a.fragments.get(6).getView().findViewById(R.id.tvText);
		assertTrue(impressum.getText().toString().startsWith("Impressum"));
		// The first URLSpan in the impressum text must be the mail link.
		assertEquals("mailto:contact@apps.example", ((Spanned) impressum.getText()).getSpans(0, impressum.length(), URLSpan.class)[0].getURL());
		// LinkMovementMethod is what makes the spans respond to taps.
		assertTrue(impressum.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void drawerSelectsPagesAsksBeforeLeavingAGameAndBackTwiceQuits() {
		MainActivity a = host.start();
		StateViewPager pager = a.findViewById(R.id.pager);
		DrawerLayout drawers = a.findViewById(R.id.drawer_layout);
		nav(a, 2);
		assertEquals(2, pager.getCurrentItem());
		a.fragments.get(2).getView().findViewById(R.id.btnStartOffline).performClick();
		idle();
		// Confirming the offline options switches to the game page, 7, and unlocks the end drawer.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, pager.getCurrentItem());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers.getDrawerLockMode(Gravity.END));
		AppHost.runUntil(((GameListener) a.fragments.get(7))::isGameRunning);
		nav(a, 1);
		// Navigating while a game runs keeps page 7 and asks quit_game first.
		assertEquals(7, pager.getCurrentItem());
		assertEquals(a.getString(R.string.quit_game), title());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Friends", a.getSupportActionBar().getTitle());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(Gravity.END));
		// The small button on the Games row opens the search dialog without leaving the current
		// page.
		row(drawer(a), 2).findViewById(R.id.ivSmallButton).performClick();
		idle();
		assertEquals(a.getString(R.string.searching_message), title());
		assertEquals(1, pager.getCurrentItem());
		press(DialogInterface.BUTTON_NEGATIVE);

		toast(a.getString(R.string.push_again_to_quit), a::onBackPressed);
		// After 2.1 s the first press no longer counts, so the next press only warns again and a
		// quick third press finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void losingTheNetworkShowsTheWarningHidesTheMenuAndStopsPolling() {
		MainActivity a = host.start();
		AppHost.runUntil(() -> !shown(a, R.id.rlProgress));
		network(a, false);
		assertTrue(shown(a, R.id.rlOffline));
		// Going offline also stops the request manager's polling, and the share item is hidden.
		assertFalse(a.api.requestManager().started());
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_share).isVisible());

		network(a, true);
		assertFalse(shown(a, R.id.rlOffline));
		// Coming back online restarts polling, and the share item shows again after the reload.
		assertTrue(a.api.requestManager().started());
		AppHost.runUntil(() -> !shown(a, R.id.rlProgress));
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_share).isVisible());
	}

	@Test
	public void privacyPolicyLinkOpensTheBrowserOncePerTap() {
		MainActivity a = host.open().get();
		View link = a.findViewById(R.id.menu_link_privacy_policy);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// obtain(downTime 0, eventTime 0, action, x 1, y 1, metaState 0) sends a full down,
			// move, up tap.
			link.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		}
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		// A second started activity would mean the same tap opened the browser twice.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A wobble left running would call getResources on the removed page and throw. */
	@Test
	public void theGamesPageStopsWobblingWhenRemoved() {
		MainActivity a = host.start();
		nav(a, 2);
		// commitNow removes the page at once; the test passes if six seconds of looper time then
		// run without an exception.
		a.getSupportFragmentManager().beginTransaction().remove(a.fragments.get(2)).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	// ---- rules

	@Test
	public void durationsShowTheSameMinutesInAHalfHourTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// This zone is UTC+5:30, so a duration formatted as a local time would show the
			// minutes shifted by 30; 75000 ms must read 01:15.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			assertEquals("01:15", new DateFormatter("mm:ss").timeToString(75000));
		} finally {
			// The default zone is global to the JVM, so it is restored even when the assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aLastSeenThatIsNoDateIsShownAsItCame() {
		// A string that the pattern cannot parse is returned unchanged.
		assertEquals("never", DateFormatter.getLocalizedString("yyyy-MM-dd HH:mm:ss", "never", DateFormat.MEDIUM, Locale.US));
	}
}
