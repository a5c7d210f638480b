/*
 * Plays online scenarios between the app and a second player, against the live server at
 * R.string.requestUrl. Peer posts the app's own request classes over HTTP and polls with until,
 * which keeps the app's main looper running between posts, so both sides advance together. match
 * and found pair the two players and return the server's game object. tap addresses the board as
 * black sees it, because the peer searches first and plays white. The tests cover cancelling and
 * finishing a random match, rejected and accepted invitations, the chat switch, and the sound
 * pool, read out of the activity by reflection.
 */
package com.tortaria.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortaria.chess.sound.SoundManager;
import com.tortaria.chess.views.ChessBoard;
import com.tortaria.chess.views.InfoDrawer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import request.AuthImplementation;
import request.ClientInfoImplementation;
import request.ServerRequest;
import request.ServerRequestType;
import request.apirequests.ChatMessageRequest;
import request.apirequests.CheckInvitationRequest;
import request.apirequests.GetLobbyInformationRequest;
import request.apirequests.GetMovesRequest;
import request.apirequests.InvitationRequest;
import request.apirequests.RegisterRequest;
import request.apirequests.RejectInvitationRequest;
import request.apirequests.SearchGameRequest;
import request.apirequests.SendChatMessageRequest;
import request.apirequests.SendMoveRequest;
import request.apirequests.UpdateRequest;

/** Online random match, invitations, chat and sounds, played against a second player. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

	@Rule
	public final AppHost host = new AppHost();

	/** The second player: the app's own request classes, posted as RequestManagerImplementation posts them. */
	static class Peer {
		final String url;
		AuthImplementation auth;
		final String id, name;

		Peer(Context context) {
			url = context.getString(R.string.requestUrl);
			// The register post goes out while auth is still null; its answer supplies the id,
			// name and password that authenticate every later post.
			JsonObject user = post(new RegisterRequest()).getAsJsonObject("createUser").getAsJsonObject("user");
			id = user.get("userId").getAsString();
			name = user.get("userName").getAsString();
			auth = new AuthImplementation(id, user.get("password").getAsString());
		}

		JsonObject post(ServerRequestType... types) {
			// Each call builds one ServerRequest that carries all the given request types, with
			// fixed client info.
			ServerRequest.Builder builder = new ServerRequest.Builder(auth, new ClientInfoImplementation("android", "1.0", "com.tortaria.chess"));
			for (ServerRequestType type : types)
				builder.withRequest(type);
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = c.getOutputStream()) {
					// The body is the form field postData, holding the URL-encoded JSON of the
					// request.
					out.write(("postData=" + URLEncoder.encode(new Gson().toJson(builder.build()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
				}
				JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				// An answer whose status result is not "ok" fails the test and shows the whole
				// answer; only the response object is returned.
				assertEquals(answer.toString(), "ok", answer.getAsJsonObject("status").get("result").getAsString());
				return answer.getAsJsonObject("response");
			} catch (IOException e) {
				// Network errors are rethrown unchecked, so callers and lambdas need no throws
				// clause.
				throw new UncheckedIOException(e);
			}
		}

		/** Posts the requests again, running the app meanwhile, until the answer fits. */
		JsonObject until(Predicate<JsonObject> fits, ServerRequestType... types) {
			// A one-element array lets the lambda keep the latest answer, which is returned once
			// fits accepts it.
			JsonObject[] answer = new JsonObject[1];
			AppHost.runUntil(() -> fits.test(answer[0] = post(types)));
			return answer[0];
		}

		void move(String gameId, String uci) {
			game.Move move = new game.Move();
			move.setGameId(gameId);
			move.setMoveString(uci);
			post(new SendMoveRequest(move));
		}

		JsonObject user() {
			return post(new UpdateRequest(id)).getAsJsonObject("getUserData").getAsJsonObject("user");
		}
	}

	/** A finger lifted over a square ("e7") of the board as black sees it, a1 at the top right. */
	static void tap(ChessBoard board, String square) {
		// Files and ranks count from 0, so "e7" is file 4, rank 6.
		int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
		// cell comes from integer division before it is widened to float, so width 455 gives 50,
		// not 50.56; span is the width of the eight board columns right of that cell.
		float cell = board.getWidth() / 9, span = board.getWidth() - cell;
		// Black's view mirrors both axes, with file h leftmost and rank 1 at the top. On a
		// 450-pixel board "e7" lands at x = 50 + 400 × 3.5 / 8 = 225, y = 400 × 6.5 / 8 = 325.
		float x = cell + span * (7 - file + 0.5f) / 8;
		float y = span * (rank + 0.5f) / 8;
		board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The peer searches first (so plays white), then the user taps the random game button. */
	static JsonObject match(MainActivity app, Peer peer) {
		// The peer's search is queued before the app's, so the server pairs them with the peer as
		// white.
		peer.post(new SearchGameRequest());
		app.findViewById(R.id.btnStartRandom).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.searching_message), title(search));
		// The app has matched once the searching dialog has closed and the pager shows page 7.
		AppHost.runUntil(() -> !search.isShowing() && ((ViewPager) app.findViewById(R.id.pager)).getCurrentItem() == 7);
		return found(peer, new SearchGameRequest());
	}

	static JsonObject found(Peer peer, ServerRequestType poll) {
		// The peer polls with the given request until an answer holds foundMatch "true". The game
		// is read from the answer's first key, which the poll type decides, so match and
		// invitation polls share this helper.
		JsonObject answer = peer.until(r -> r.toString().contains("\"foundMatch\":\"true\""), poll);
		return answer.getAsJsonObject(answer.keySet().iterator().next()).getAsJsonObject("game");
	}

	static Dialog dialogTitled(String title) {
		AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && title.equals(title(ShadowDialog.getLatestDialog())));
		return ShadowDialog.getLatestDialog();
	}

	static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SoundPool sounds(MainActivity app) throws ReflectiveOperationException {
		// Reads the private soundManager field of MainActivityChess and then its soundPool; the
		// pool stays null while sounds are off, as the last test asserts.
		Field manager = MainActivityChess.class.getDeclaredField("soundManager"), pool = SoundManager.class.getDeclaredField("soundPool");
		manager.setAccessible(true);
		pool.setAccessible(true);
		return (SoundPool) pool.get(manager.get(app));
	}

	@Test
	public void randomMatchCancelsPairsPlaysMovesBothWaysAndReportsTheWin() {
		MainActivity app = host.start();
		Peer peer = new Peer(app);
		app.findViewById(R.id.btnStartRandom).performClick();
		// The app's click must show the server one user searching in the lobby; cancelling with
		// the negative button must bring the searching count back to 0.
		peer.until(r -> r.getAsJsonObject("getLobbyInformation").get("searching").getAsInt() == 1
				&& r.getAsJsonObject("getLobbyInformation").get("lobby").getAsInt() == 1, new GetLobbyInformationRequest());
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		peer.until(r -> r.getAsJsonObject("getLobbyInformation").get("searching").getAsInt() == 0, new GetLobbyInformationRequest());

		JsonObject game = match(app, peer);
		// Team "1" is the peer's side, white, with the app's user as its opponent.
		assertEquals("1", game.get("team").getAsString());
		assertEquals(app.getCurrentUser().name(), game.getAsJsonObject("opponent").get("userName").getAsString());
		String gameId = game.get("gameId").getAsString();
		assertEquals(peer.name, text(app.infoDrawer(), R.id.tvName));
		ChessBoard board = app.findViewById(R.id.chessboard);

		// The peer's moves go straight to the server, and the app shows them only once its polling
		// picks them up, which runUntil waits for.
		peer.move(gameId, "f2f3");
		AppHost.runUntil(() -> text(app.infoDrawer(), R.id.tvMoves).contains("f3"));
		tap(board, "e7");
		tap(board, "e5");
		// The app's tapped reply has to reach the server before the peer moves again.
		peer.until(r -> r.getAsJsonObject("getMoves").toString().contains("e7e5"), new GetMovesRequest(gameId));
		// The app's turn clock, restarted for this move, must read at most one minute.
		assertTrue(text(board.getRootView(), R.id.tvTime).matches("01:00|00:[0-5]\\d"));
		peer.move(gameId, "g2g4");
		AppHost.runUntil(() -> text(app.infoDrawer(), R.id.tvMoves).contains("g4"));
		// Qd8-h4 completes 1. f3 e5 2. g4 Qh4#, so white lost.
		tap(board, "d8");
		tap(board, "h4");

		dialogTitled(app.getResources().getStringArray(R.array.gameresult)[ChessGameResult.WHITE_LOST.ordinal()]);
		assertTrue(text(app.infoDrawer(), R.id.tvMoves).endsWith("Qh4#"));
		// A freshly registered peer has no losses, so a count of 1 shows that the result reached
		// the server.
		AppHost.runUntil(() -> peer.user().get("losses").getAsInt() == 1);
	}

	@Test
	public void challengeRejectedTellsTheInviterAndAcceptedInvitationStartsTheGameForBoth() {
		Peer peer = new Peer(RuntimeEnvironment.getApplication());
		MainActivity app = host.start();
		// The ranking list sits in the fourth fragment and must show two rows before any row is
		// used.
		RecyclerView ranks = app.fragments.get(3).getView().findViewById(R.id.recyclerView);
		AppHost.runUntil(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() == 2);
		ranks.findViewHolderForAdapterPosition(0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ranks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnChallenge).performClick();
		Dialog invite = dialogTitled(app.getString(R.string.invite_user_message, peer.name));
		// The invite dialog shows the rating change for a win, a loss and a draw.
		assertEquals("+16 -16 +0", text(invite.getWindow().getDecorView(), R.id.tvPointsOnWin) + " "
				+ text(invite.getWindow().getDecorView(), R.id.tvPointsOnLoss) + " " + text(invite.getWindow().getDecorView(), R.id.tvPointsOnDraw));
		// The rejection is posted only after the server shows the peer an invitation from the
		// app's user.
		peer.until(r -> r.toString().contains(app.getCurrentUser().name()), new CheckInvitationRequest());
		peer.post(new RejectInvitationRequest());
		// Confirming the rejection notice must also leave the invite dialog closed.
		press(dialogTitled(app.getString(R.string.invitation_rejected_message, peer.name)), DialogInterface.BUTTON_POSITIVE);
		assertFalse(invite.isShowing());

		// This time the peer invites the app, the app accepts, and the peer polls the same
		// invitation until it reports the match, with the peer as white.
		peer.post(new InvitationRequest(String.valueOf(app.getCurrentUser().id())));
		press(dialogTitled(app.getString(R.string.invitation_user_message, peer.name)), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", found(peer, new InvitationRequest(String.valueOf(app.getCurrentUser().id()))).get("team").getAsString());
		AppHost.runUntil(() -> ((ViewPager) app.findViewById(R.id.pager)).getCurrentItem() == 7);
		assertEquals(peer.name, text(app.infoDrawer(), R.id.tvName));
	}

	@Test
	public void chatIsSentEchoedAndReceivedUntilSwitchedOff() {
		MainActivity app = host.start();
		Peer peer = new Peer(app);
		match(app, peer);
		InfoDrawer drawer = app.infoDrawer();
		((EditText) drawer.findViewById(R.id.etChat)).setText(" hello ");
		drawer.findViewById(R.id.ibSend).performClick();
		assertEquals(app.getCurrentUser().name() + " : hello\n", text(drawer, R.id.tvChat));
		// The peer must see the sent message on the server.
		peer.until(r -> r.toString().contains("hello"), new ChatMessageRequest());

		String appId = String.valueOf(app.getCurrentUser().id());
		peer.post(new SendChatMessageRequest(appId, "hi"));
		AppHost.runUntil(() -> text(drawer, R.id.tvChat).contains(peer.name + " : hi\n"));
		// An incoming message also appears as a toast, without the trailing newline.
		assertEquals(peer.name + " : hi", ShadowToast.getTextOfLatestToast());

		// The menu item toggles chat, so this first click switches it off and the later one
		// switches it back on.
		shadowOf(app).clickMenuItem(R.id.menu_game_options_chatenable);
		peer.post(new SendChatMessageRequest(appId, "dropped"));
		// Runs the app for five seconds of wall-clock time, giving its polling the chance to pick
		// up "dropped" while chat is off.
		long end = System.currentTimeMillis() + 5000;
		AppHost.runUntil(() -> System.currentTimeMillis() > end);
		shadowOf(app).clickMenuItem(R.id.menu_game_options_chatenable);
		peer.post(new SendChatMessageRequest(appId, "back"));
		// Once chat is on again, "back" arrives, but "dropped" must never appear.
		AppHost.runUntil(() -> text(drawer, R.id.tvChat).contains("back"));
		assertFalse(text(drawer, R.id.tvChat).contains("dropped"));
	}

	@Test
	public void soundsPlayOnlyOnceSwitchedOn() throws Exception {
		MainActivity app = host.start();
		Peer peer = new Peer(app);
		String appId = String.valueOf(app.getCurrentUser().id());
		peer.post(new InvitationRequest(appId));
		press(dialogTitled(app.getString(R.string.invitation_user_message, peer.name)), DialogInterface.BUTTON_NEGATIVE);
		// Declining an invitation while sound is off must not create a sound pool.
		assertNull(sounds(app));

		shadowOf(app).clickMenuItem(R.id.menu_game_options_soundenable);
		// The peer re-posts the invitation until its answer reports invitationRejected "true",
		// then until it reports "false"; only then is the new invitation dialog awaited.
		for (String rejected : new String[] {"true", "false"})
			peer.until(r -> r.getAsJsonObject("inviteUser").get("invitationRejected").getAsString().equals(rejected), new InvitationRequest(appId));
		press(dialogTitled(app.getString(R.string.invitation_user_message, peer.name)), DialogInterface.BUTTON_POSITIVE);
		String gameId = found(peer, new InvitationRequest(appId)).get("gameId").getAsString();
		peer.move(gameId, "e2e4");
		AppHost.runUntil(() -> text(app.infoDrawer(), R.id.tvMoves).contains("e4"));
		ShadowSoundPool pool = shadowOf(sounds(app));
		// Each of the invitation, incoming-move and slide sounds is marked loaded in the shadow
		// pool before the test asks whether it was played.
		for (int sound : new int[] {R.raw.invitation_received, R.raw.move_received, R.raw.slide}) {
			pool.notifyResourceLoaded(sound, true);
			assertTrue("sound " + sound, pool.wasResourcePlayed(sound));
		}
	}
}
