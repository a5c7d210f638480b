/*
 * Tests the online layer beneath the screens in three ways. ApiFSM runs over a
 * GameApiImplementation whose request manager is swapped for Requests, which records the poll and
 * single-request types. OnlineController is driven by play, with proxy DataDelegate and
 * UIInterface objects that record the calls of interest. A live game against OnlineJobsTest.Peer
 * covers the opponent's renaming, disconnecting and leaving. The rule chain sets the server
 * timeout property before AppHost starts and clears it afterwards.
 */
package com.tortaria.chess;

import static com.tortaria.chess.OnlineJobsTest.dialogTitled;
import static com.tortaria.chess.OnlineJobsTest.press;
import static com.tortaria.chess.OnlineJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tortaria.chess.FSM.ApiFSM;
import com.tortaria.chess.FSM.GameState;
import com.tortaria.chess.FSM.InvitationState;
import com.tortaria.chess.FSM.LobbyState;
import com.tortaria.chess.controller.OnlineController;
import com.tortaria.chess.controller.UIInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import dalrotix.engine.TextIO;
import gameapi.GameApiImplementation;
import request.RequestManager;
import request.ServerRequest;
import request.apirequests.LeaveGameRequest;
import request.apirequests.SetNameRequest;
import response.ServerResponseListener;

/** What online play, invitations and chat rest on: the polling per connection state, the online result mapping and clock, and the opponent's state. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

	/**
	 * host is not a rule of its own; it runs inside the chain, so the property is already set when
	 * it starts.
	 */
	private final AppHost host = new AppHost();

	/** The server counts a player gone after five seconds without a poll. */
	@Rule
	public final RuleChain rules = RuleChain.outerRule(new ExternalResource() {
		@Override
		protected void before() {
			System.setProperty("chess.server.timeout", "5");
		}

		@Override
		protected void after() {
			System.clearProperty("chess.server.timeout");
		}
	}).around(host);

	/**
	 * The futures handed out here serve only as keys for polls: their no-op task is a day away,
	 * and the daemon thread keeps the JVM from waiting on it.
	 */
	private static final ScheduledExecutorService NEVER = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});

	/** Stands in for the request manager: keeps the request types of the live polls and of the single requests; like it, refuses requests while stopped. */
	static class Requests implements RequestManager {
		/**
		 * Keyed by the future handed out, so stopRequest removes exactly that poll.
		 */
		final Map<ScheduledFuture<?>, String> polls = new HashMap<>();
		final List<String> single = new ArrayList<>();
		boolean started;

		static String types(ServerRequest request) {
			StringBuilder types = new StringBuilder();
			for (JsonElement type : JsonParser.parseString(new Gson().toJson(request)).getAsJsonObject().getAsJsonArray("requests"))
				types.append(types.length() > 0 ? "+" : "").append(type.getAsJsonObject().get("type").getAsString());
			return types.toString();
		}

		String live() {
			// Sorted and deduplicated, so the check does not depend on poll order; two live polls
			// of one type show once.
			return new TreeSet<>(polls.values()).toString();
		}

		@Override
		public ScheduledFuture<?> request(ServerRequest request, long period, TimeUnit unit) {
			refuseWhileStopped();
			ScheduledFuture<?> future = NEVER.schedule(() -> { }, 1, TimeUnit.DAYS);
			polls.put(future, types(request));
			return future;
		}

		@Override
		public void request(ServerRequest request) {
			refuseWhileStopped();
			single.add(types(request));
		}

		void refuseWhileStopped() {
			// Any request between stop and the next start throws, so a state that still sends
			// after stop fails its test.
			if (!started)
				throw new IllegalArgumentException("Volley not started. Use start()");
		}

		@Override
		public void start() {
			started = true;
		}

		@Override
		public void stop() {
			started = false;
		}

		@Override
		public void stopRequest(ScheduledFuture<?> future) {
			polls.remove(future);
		}

		@Override
		public boolean started() {
			return started;
		}
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the owner's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static String answer(String type, String body) {
		// Builds the server's envelope: answer("searchGame", body) gives status "ok" and the body
		// under response.searchGame.
		return "{\"status\":{\"result\":\"ok\"},\"response\":{\"" + type + "\":" + body + "}}";
	}

	@Test
	public void eachStatePollsItsOwnRequestsAndStopsThemWhenLeft() throws Exception {
		// The requestManager field is replaced by Requests, and the private innerListener is taken
		// so that answers can be fed in without a server.
		GameApiImplementation api = new GameApiImplementation(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/api", null);
		Requests requests = new Requests();
		Field manager = GameApiImplementation.class.getDeclaredField("requestManager");
		manager.setAccessible(true);
		manager.set(api, requests);
		ServerResponseListener answers = (ServerResponseListener) field(api, "innerListener");
		ApiFSM fsm = new ApiFSM(api, new LobbyState());

		// Starting starts the manager and sends a single createUser request.
		fsm.start();
		assertTrue(requests.started);
		assertEquals(List.of("createUser"), requests.single);
		// Two resumes in the lobby state leave the invitation-status and lobby polls live.
		fsm.resume();
		fsm.resume();
		assertEquals("[getInvitationStatus, getLobbyInformation]", requests.live());
		// The invitation state drops the invitation-status poll and keeps the lobby poll.
		fsm.change(new InvitationState());
		assertEquals("[getLobbyInformation]", requests.live());

		// Inviting user 5 adds an inviteUser poll; the rejected answer stops it, and
		// cancelSearchGame is the second single request sent.
		api.searchMatch(5);
		api.searchMatch();
		assertEquals("[getLobbyInformation, inviteUser]", requests.live());
		answers.onResponse(answer("inviteUser", "{\"invitationRejected\":\"true\",\"user\":{\"userId\":\"5\"}}"));
		assertEquals("[getLobbyInformation]", requests.live());
		assertEquals("cancelSearchGame", requests.single.get(1));

		api.searchMatch();
		// A found match leaves no search poll behind and sends no further single request, so the
		// count stays at two.
		answers.onResponse(answer("searchGame", "{\"foundMatch\":\"true\",\"game\":{\"gameId\":\"7\",\"team\":\"1\",\"opponent\":{\"userId\":\"5\"}}}"));
		assertEquals("[getLobbyInformation]", requests.live());
		assertEquals(2, requests.single.size());
		fsm.change(new GameState());
		// The game state polls chat on its own, and moves with game state messages in one combined
		// request.
		assertEquals("[getChatMessages, getMoves+getGameStateMessages]", requests.live());
		// Pausing stops every poll. After stop the manager refuses requests, so the final resume
		// must add none, or it would throw.
		fsm.pause();
		assertEquals("[]", requests.live());
		fsm.stop();
		assertFalse(requests.started);
		fsm.resume();
		assertEquals("[]", requests.live());
	}

	/** Runs an online game with this device playing the given team; moves alternate from white, "!" marks the local ones. */
	static List<String> play(String team, String... moves) {
		List<String> calls = new ArrayList<>();
		// Records only the result, move, finish, waiting and clock calls, each with its first
		// argument or a Move's UCI string; every proxy method returns false, 0 or null by its
		// return type.
		InvocationHandler record = (proxy, method, args) -> {
			if (method.getName().matches("reportResult|sendMove|onGameFinished|onWaitingForOpponent|onTime"))
				calls.add(method.getName() + (args == null ? "" : " " + (args[0] instanceof game.Move ? ((game.Move) args[0]).getMoveString() : args[0])));
			return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
		};
		game.Game game = new Gson().fromJson("{\"gameId\":\"7\",\"team\":\"" + team + "\",\"opponent\":{\"userId\":\"5\"}}", game.Game.class);
		// Each turn is given 60000 ms.
		OnlineController controller = new OnlineController(game, 60000,
				(DataDelegate) Proxy.newProxyInstance(DataDelegate.class.getClassLoader(), new Class[] {DataDelegate.class}, record),
				(UIInterface) Proxy.newProxyInstance(UIInterface.class.getClassLoader(), new Class[] {UIInterface.class}, record));
		controller.newGame();
		AppHost.runUntil(controller::isGameRunning);
		for (String move : moves) {
			// "quit" quits for the local side, and "left" ends the game with the opponent gone;
			// "waitN" advances the looper N seconds.
			if (move.equals("quit") || move.equals("left"))
				controller.quitGame(move.equals("left"));
			else if (move.startsWith("wait"))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(move.substring(4))));
			else
				controller.makeMove(TextIO.uciStringToMove(move.replace("!", "")), !move.startsWith("!"));
			// 600 ms after each step lets posted work run, including a clock started 500 ms after
			// a move.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		// Keeps only clock readings of 60000, 30000 and 0, so the list does not depend on how
		// often the clock ticks.
		calls.removeIf(call -> call.startsWith("onTime") && !call.matches("onTime (0|60000|30000)"));
		return calls;
	}

	static String ending(List<String> calls) {
		// The last two entries are the finish and the reported result.
		return calls.subList(calls.size() - 2, calls.size()).toString();
	}

	@Test
	public void resultsAreReportedFromTheLocalPlayersView() {
		// Playing black, the local side mates with Qh4# after 1. f3 e5 2. g4, so white lost is
		// reported as WON.
		assertEquals(List.of("onTime 60000", "onTime 60000", "sendMove e7e5", "onTime 60000", "onTime 60000", "sendMove d8h4",
				"onGameFinished WHITE_LOST", "reportResult WON"), play("2", "f2f3", "!e7e5", "g2g4", "!d8h4"));
		// The same game with the local side as white is reported as LOST.
		assertEquals("[onGameFinished WHITE_LOST, reportResult LOST]", ending(play("1", "!f2f3", "e7e5", "!g2g4", "d8h4")));
		// The knights return to the starting position for the third time, a draw by repetition.
		assertEquals("[onGameFinished DRAW, reportResult DRAW]", ending(play("1", "!g1f3", "g8f6", "!f3g1", "f6g8", "!g1f3", "g8f6", "!f3g1", "f6g8")));
		// This sequence ends with black stalemated.
		assertEquals("[onGameFinished DRAW, reportResult DRAW]", ending(play("1", "!e2e3", "a7a5", "!d1h5", "a8a6", "!h5a5", "h7h5", "!h2h4", "a6h6",
				"!a5c7", "f7f6", "!c7d7", "e8f7", "!d7b7", "d8d3", "!b7b8", "d3h7", "!b8c8", "f7g6", "!c8e6")));
		// Local black quitting gives black quit, reported as ABORT; local white's opponent leaving
		// also gives black quit, but is reported as NONE.
		assertEquals("[onGameFinished BLACK_QUIT, reportResult ABORT]", ending(play("2", "quit")));
		assertEquals("[onGameFinished BLACK_QUIT, reportResult NONE]", ending(play("1", "left")));
	}

	@Test
	public void eachTurnHasAFullMinuteAndOnlyTheLocalSideRunsOutOfTime() {
		// The local clock reads 30000 after 30 s. After e4 the opponent's minute runs down to 0
		// and only onWaitingForOpponent follows. After e5 the local minute runs out, ending as
		// white timeout, reported as ABORT.
		assertEquals(List.of("onTime 60000", "onTime 30000", "sendMove e2e4", "onTime 60000", "onTime 30000", "onTime 0", "onWaitingForOpponent",
				"onTime 60000", "onTime 30000", "onTime 0", "onGameFinished WHITE_TIMEOUT", "reportResult ABORT"),
				play("1", "wait30", "!e2e4", "wait61", "e7e5", "wait61"));
		// The opponent's move comes just before the turn's minute is up; the local clock starts 500 ms later.
		assertEquals("[onTime 30000, onTime 60000]", ending(play("1", "!e2e4", "wait59", "e7e5")));
	}

	@Test
	public void opponentChangedDisconnectedAndLeftAreShown() {
		MainActivity app = host.start();
		OnlineJobsTest.Peer peer = new OnlineJobsTest.Peer(app);
		OnlineJobsTest.match(app, peer);
		// The rename must show the opponent-changed dialog and the new name in the drawer.
		peer.post(new SetNameRequest("Renamed"));
		press(dialogTitled(app.getString(R.string.opponent_changed, "Renamed")), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Renamed", text(app.infoDrawer(), R.id.tvName));
		// With no posts from the peer, the server then counts it gone: the disconnect dialog
		// appears and the game stops.
		dialogTitled(app.getString(R.string.opponent_disconnect));
		GameListener page = (GameListener) app.fragments.get(7);
		assertFalse(page.isGameRunning());

		String gameId = OnlineJobsTest.match(app, peer).get("gameId").getAsString();
		AppHost.runUntil(page::isGameRunning);
		// The peer plays white, so its leaving ends the game as white quit.
		peer.post(new LeaveGameRequest(gameId));
		dialogTitled(app.getResources().getStringArray(R.array.gameresult)[ChessGameResult.WHITE_QUIT.ordinal()]);
		assertFalse(page.isGameRunning());
	}
}
