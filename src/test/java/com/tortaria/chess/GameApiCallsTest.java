/*
 * Robolectric test that runs two GameApiImplementation clients against the test server, matches
 * them into one game, and then makes each call that no screen uses, waiting for the matching
 * listener callback. A Recorder for each client turns callbacks into short strings, and expect
 * clears the record, makes one call and polls until its string arrives. Both clients must end with
 * no errors.
 */
package com.tortaria.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import game.Achievement;
import game.GameInfo;
import game.LocalResult;

import gameapi.GameApi;
import gameapi.GameApiImplementation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import response.ServerResponseListenerImplementation;
import response.Status;
import response.apiresponse.ChatMessageResponse;
import response.apiresponse.GetGlobalInformationResponse;
import response.apiresponse.SendLocalGameResultResponse;

import user.User;

/** The game API's calls that no screen makes, each answered by the server to the listener. */
@RunWith(RobolectricTestRunner.class)
public class GameApiCallsTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Records each callback as a short text such as ranks 2, keeps the registered user and the
	 * matched game, and collects error messages separately.
	 */
	static class Recorder extends ServerResponseListenerImplementation {
		final List<String> got = new ArrayList<>(), errors = new ArrayList<>();
		User user;
		game.Game game;

		@Override public void onUserRegistration(User u) { user = u; }
		@Override public void onMatchFound(game.Game g) { game = g; }
		@Override public void onError(Status status) { errors.add(status.getMessage()); }
		@Override public void onGlobalInformation(GetGlobalInformationResponse r) { got.add("global " + !r.getRanks().isEmpty()); }
		@Override public void onRanks(List<User> ranks) { got.add("ranks " + ranks.size()); }
		@Override public void onAchievements(List<Achievement> list) { got.add("achievements " + list.size()); }
		@Override public void onAsyncGames(List<game.Game> mine, List<game.Game> theirs, List<game.Game> finished) {
			got.add("async " + mine.size() + "/" + theirs.size() + "/" + finished.size());
		}
		@Override public void onGameInformation(GameInfo info) { got.add("gameInformation"); }
		@Override public void onUserUpdate(User u) { got.add("user " + u.additionalData()); }
		@Override public void onAdditionalData(String data) { got.add("additionalData " + data); }
		/**
		 * True when the game data names the matched game's id; this needs game to be set, which
		 * the test waits for before any call.
		 */
		@Override public void onGameData(String data) { got.add("gameData " + data.contains("\"gameId\":\"" + game.getGameId() + "\"")); }
		@Override public void onSendLocalResult(SendLocalGameResultResponse r) { got.add("localResult " + r.isCorrect()); }
		@Override public void onChatMessage(List<ChatMessageResponse.ChatMessage> list) {
			for (ChatMessageResponse.ChatMessage m : list)
				got.add("chat " + m.getUserName() + ": " + m.getMessage());
		}
	}

	/**
	 * Clearing first means an answer left over from an earlier call cannot satisfy this one; on
	 * timeout the failure lists what did arrive and any errors.
	 */
	private static void expect(Recorder listener, String answer, Runnable call) {
		listener.got.clear();
		call.run();
		try {
			AppHost.runUntil(() -> listener.got.contains(answer));
		} catch (AssertionError e) {
			throw new AssertionError("no " + answer + " in " + listener.got + ", errors " + listener.errors);
		}
	}

	@Test
	public void eachCallIsAnsweredToTheListener() {
		Context context = RuntimeEnvironment.getApplication();
		String url = context.getString(R.string.requestUrl);
		Recorder a = new Recorder(), b = new Recorder();
		GameApi apiA = new GameApiImplementation(context, url, a), apiB = new GameApiImplementation(context, url, b);
		apiA.start();
		apiB.start();
		// Each client registers its own user on start; both users must exist before the two
		// searches, so they can be paired into one game.
		AppHost.runUntil(() -> a.user != null && b.user != null);
		apiA.searchMatch();
		apiB.searchMatch();
		AppHost.runUntil(() -> a.game != null && b.game != null);
		long gameId = Long.parseLong(a.game.getGameId());

		expect(a, "global true", apiA::getGlobalInformation);
		// A rank lookup by b's name returns just b, while the country and OS lists hold both users
		// of this server.
		expect(a, "ranks 1", () -> apiA.getRanks(b.user.name()));
		expect(a, "ranks 2", apiA::getCountryRanks);
		expect(a, "ranks 2", apiA::getOSRanks);
		expect(a, "achievements 0", () -> apiA.getAchievements(a.user.id()));
		// Team 1 plays white and moves first.
		expect(a, "1".equals(a.game.getTeam()) ? "async 1/0/0" : "async 0/1/0", apiA::getAsyncGames);
		expect(a, "gameInformation", () -> apiA.getGameInformation(gameId));
		expect(a, "gameData true", () -> apiA.getGameData((int) gameId));
		// setUserAdditionalData is answered through onUserUpdate with the new data, which
		// getAdditionalData then returns by user id.
		expect(a, "user level 3", () -> apiA.setUserAdditionalData("level 3"));
		expect(a, "additionalData level 3", () -> apiA.getAdditionalData(String.valueOf(a.user.id())));
		expect(a, "localResult true", () -> apiA.sendLocalGameResult(new LocalResult()));
		// log and the opponent message have no callback of their own; the message is checked
		// through b's chat, under a's name.
		apiA.log("GameApiCallsTest", "logged");
		apiA.sendOpponentMessage("hello");
		expect(b, "chat " + a.user.name() + ": hello", apiB::startChat);
		// Neither client got an error from any call.
		assertEquals(List.of(), a.errors);
		assertTrue(b.errors.isEmpty());
	}
}
