/*
 * Tests OfflineController against a reflection proxy that records each onGameFinished result,
 * checking draw detection, the per-turn clock and how pausing affects it. A separate test runs
 * ChessController with an engine player and checks that stopping its search returns quickly
 * without a move being played. Moves are entered as UCI strings, and the looper clock is advanced
 * so that the controller's delayed turn starts happen.
 */
package com.tortaria.chess.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tortaria.chess.AppHost;
import com.tortaria.chess.ChessGameResult;
import com.tortaria.chess.ComputerDifficulty;
import com.tortaria.chess.OfflineOptions;

import dalrotix.engine.ComputerPlayer;
import dalrotix.engine.Game;
import dalrotix.engine.HumanPlayer;
import dalrotix.engine.Move;
import dalrotix.engine.TextIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The offline controller's result mapping and clock, and how the engine's search is stopped. */
@RunWith(RobolectricTestRunner.class)
public class OfflineControllerTest {

	private final List<ChessGameResult> results = new ArrayList<>();
	/**
	 * Every proxied call returns null, which suits void methods; only onGameFinished is recorded.
	 */
	private final UIInterface ui = (UIInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{UIInterface.class},
			(proxy, method, args) -> {
				if (method.getName().equals("onGameFinished"))
					results.add((ChessGameResult) args[0]);
				return null;
			});

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private OfflineController twoHumans() {
		// Both sides are human, and 30000 is the time per turn, as the timeout test's numbers
		// show.
		OfflineController controller = new OfflineController(new OfflineOptions(false, false, ComputerDifficulty.EASY, 30000), ui);
		controller.newGame();
		AppHost.runUntil(controller::isGameRunning);
		return controller;
	}

	/** Plays UCI moves, letting each turn begin as on the board. */
	private static void play(OfflineController controller, String moves) {
		for (String move : moves.split(" ")) {
			controller.makeMove(TextIO.uciStringToMove(move), false);
			// The next turn's clock starts 500 ms after a move, so 600 ms lets each turn begin.
			idle(600);
		}
	}

	@Test
	public void repetitionAndStalemateAreDraws() {
		// Both knights go out and back twice, so the starting position occurs three times.
		play(twoHumans(), "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8");
		assertEquals(List.of(ChessGameResult.DRAW), results);
		results.clear();
		// Ten moves that leave black with no legal move and not in check after c8e6.
		play(twoHumans(), "e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 b7b8 d3h7 b8c8 f7g6 c8e6");
		assertEquals(List.of(ChessGameResult.DRAW), results);
	}

	@Test
	public void eachMoveRestartsTheClockAndTheSideToMoveTimesOut() {
		OfflineController controller = twoHumans();
		// The move comes just before the clock runs out; the next turn's clock starts only 500 ms later.
		idle(29700);
		// White moves at 29700 ms, under the 30000 ms limit, so white does not time out.
		play(controller, "e2e4");
		idle(20000);
		assertTrue(results.isEmpty());
		idle(10500);
		// Black's clock started 500 ms after the move: 100 ms during play, plus 20000 gives 20100
		// with no result, and plus 10500 gives 30600, which is past 30000.
		assertEquals(List.of(ChessGameResult.BLACK_TIMEOUT), results);
	}

	@Test
	public void timeGoesOnWhilePausedAndRunsOutOnResume() {
		Context context = RuntimeEnvironment.getApplication();
		OfflineController controller = twoHumans();
		idle(10000);
		controller.pause(context);
		idle(15000);
		controller.resume(context);
		idle(4000);
		// White has used 10000 + 15000 while paused + 4000 = 29000 ms, still under the limit.
		assertTrue(results.isEmpty());
		controller.pause(context);
		idle(60000);
		// Running out while paused reports nothing until resume.
		assertTrue(results.isEmpty());
		controller.resume(context);
		// The timeout is reported at once on resume, with no idling needed.
		assertEquals(List.of(ChessGameResult.WHITE_TIMEOUT), results);
	}

	@Test
	public void aStoppedSearchEndsAtOnceAndItsMoveIsNotPlayed() {
		List<Move> played = new ArrayList<>();
		// White is the engine player, so startComputer begins a search at once.
		ChessController chess = new ChessController(new ComputerPlayer(), new HumanPlayer(false), new ChessController.ChessControllerListener() {
			public void onPieceLost(int piece) { }
			public void onRequestPromotePiece() { }
			public void onInvalidMove(Move move) { }
			public void onPositionUpdate() { }
			public void onMoveMade(Move move) { played.add(move); }
			public void onStatusUpdate(Game game, boolean calcThinking) { }
			// A 16 s limit means that returning in under 3 s shows the stop ended the search
			// early.
			public int computerTimeLimit() { return 16000; }
			public boolean computerRandomMode() {
				// A searcher thread scheduled late reads its settings only after a stop could come.
				if (Looper.myLooper() != Looper.getMainLooper())
					sleep(300);
				return false;
			}
		});
		chess.newGame();
		chess.startComputer();
		long start = System.currentTimeMillis();
		chess.stopComputer();
		assertTrue(System.currentTimeMillis() - start < 3000);
		idle(100);
		// After idling, no move from the stopped search has been passed on or applied to the game.
		assertTrue(played.isEmpty());
		assertNull(chess.getGame().getLastMove());
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Turns an interruption into a test failure, since the listener method that calls this
			// cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}
}
