/*
 * Feeds hand-written server answers to ServerResponseListenerImplementation.onResponse and records
 * which listener callbacks fire, in which order and with which parsed values. Each override
 * appends one line to calls, so an expected list states both the callbacks and their order, and
 * that order follows the dispatcher, not the order of keys in the JSON. JUnit makes a new instance
 * per test, so calls starts empty each time.
 */
package response;

import static org.junit.Assert.assertEquals;

import game.Game;
import game.Move;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import response.apiresponse.GetGameHistoryResponse;

import user.User;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseDispatchTest {

	/**
	 * Opens an answer with an ok status and an open response object; each test closes both with
	 * two braces.
	 */
	private static final String OK = "{\"status\":{\"result\":\"ok\"},\"response\":{";
	private static final String BOB = "{\"userId\":\"9\",\"userName\":\"bob\"}";
	/**
	 * A game record whose opponent is BOB; its numbers arrive as strings and are checked in their
	 * printed form.
	 */
	private static final String GAME = "{\"gameId\":\"7\",\"team\":\"2\",\"scoreUser\":\"1.5\",\"opponent\":" + BOB + "}";

	private final List<String> calls = new ArrayList<>();

	private final ServerResponseListenerImplementation listener = new ServerResponseListenerImplementation() {
		@Override public void onUserRegistration(User u) { calls.add("registration " + u.id() + " " + u.password()); }
		@Override public void onUserUpdate(User u) { calls.add("update " + u.name()); }
		@Override public void onFriends(List<User> l) { calls.add("friends " + names(l)); }
		@Override public void onRanks(List<User> l) { calls.add("ranks " + names(l)); }
		@Override public void onHistory(GetGameHistoryResponse h) { calls.add("history " + game(h.get(0))); }
		@Override public void onLobbyInfo(LobbyInfo i) {
			calls.add("lobby " + i.getUserInGame() + " " + i.getUserInLobby() + " " + i.getUserSearching() + " " + i.getAvgWaitingTime());
		}
		@Override public void onMovesReceived(List<Move> moves) {
			StringBuilder s = new StringBuilder("moves");
			for (Move m : moves) s.append(' ').append(m.getMoveString());
			calls.add(s.toString());
		}
		@Override public void onSendMove() { calls.add("sent"); }
		@Override public void onRegularLeftGame() { calls.add("left"); }
		@Override public void onOwnDisconnect() { calls.add("own"); }
		@Override public void onOpponentDisconnect(User u) { calls.add("disconnect " + u.name()); }
		@Override public void onOpponentChange(User u) { calls.add("change " + u.name()); }
		@Override public void onInvitationRejected(User u) { calls.add("rejected " + u.name()); }
		@Override public void onInvitation(User u, boolean waiting) { calls.add("invitation " + u.name() + " " + waiting); }
		@Override public void onMatchFound(Game g) { calls.add("match " + game(g)); }
		@Override public void onGameData(String data) { calls.add("data " + data); }
		@Override public void onError(Status s) { calls.add("error " + s.isError(Status.ERROR_AUTH_FAILED)); }
	};

	private static String names(List<User> users) {
		StringBuilder s = new StringBuilder();
		for (User u : users) s.append(u.name()).append(',');
		return s.toString();
	}

	private static String game(Game g) {
		return g.getGameId() + " " + g.getTeam() + " " + g.getScoreUser() + " " + g.getOpponent().name();
	}

	/**
	 * The list is read right after onResponse returns, so dispatch has to finish within that call.
	 */
	private List<String> answer(String json) {
		listener.onResponse(json);
		return calls;
	}

	@Test
	public void userFriendsRanksAndHistory() {
		answer(OK + "\"loginUser\":{\"user\":{\"userId\":\"42\",\"password\":\"h\"}},"
				+ "\"getUserData\":{\"user\":" + BOB + "},"
				+ "\"getFriends\":{\"friends\":[" + BOB + "]},"
				+ "\"getRanks\":{\"ranks\":[" + BOB + ",{\"userId\":\"3\",\"userName\":\"al\"}]},"
				+ "\"getGameHistory\":[" + GAME + "]}}");

		// getUserData is reported before loginUser although it comes later in the JSON; the login
		// user carries only id and password.
		assertEquals(List.of("update bob", "registration 42 h", "friends bob,", "ranks bob,al,", "history 7 2 1.5 bob"), calls);
	}

	@Test
	public void lobbyMovesAndRawGameData() {
		answer(OK + "\"getLobbyInformation\":{\"inGame\":\"2\",\"lobby\":\"5\",\"searching\":\"3\",\"avgWaitingTime\":\"75\"},"
				+ "\"getMoves\":{\"moves\":[{\"gameId\":\"7\",\"moveString\":\"e2e4\"},{\"gameId\":\"7\",\"moveString\":\"e7e5\"}]},"
				+ "\"sendMove\":{},\"getGameData\":{\"a\":1}}}");

		// Again dispatcher order: the raw game data comes first and is passed on as JSON text, and
		// the empty sendMove object still fires its callback.
		assertEquals(List.of("data {\"a\":1}", "lobby 2 5 3 75", "moves e2e4 e7e5", "sent"), calls);
	}

	@Test
	public void gameStateFlagsFireOnlyWhenTrue() {
		// Only flags reading true in any letter case fire, so false and no are ignored and TRUE
		// counts; both firing callbacks get the opponent.
		answer(OK + "\"getGameStateMessages\":{\"regularLeftGame\":\"false\",\"ownDisconnect\":\"no\","
				+ "\"opponentDisconnect\":\"true\",\"opponentHasChanged\":\"TRUE\",\"opponent\":" + BOB + "}}}");

		assertEquals(List.of("disconnect bob", "change bob"), calls);
	}

	@Test
	public void rejectionWinsOverFoundMatchAndPendingInvitationIsReported() {
		// With both flags true only the rejection is reported, and an invitation status of true
		// arrives as the boolean argument along with the user.
		answer(OK + "\"inviteUser\":{\"invitationRejected\":\"true\",\"foundMatch\":\"true\",\"user\":" + BOB + ",\"game\":" + GAME + "},"
				+ "\"getInvitationStatus\":{\"invitationStatus\":{\"status\":\"true\"},\"user\":" + BOB + "}}}");

		assertEquals(List.of("rejected bob", "invitation bob true"), calls);
	}

	@Test
	public void searchReportsOnlyAFoundMatch() {
		// A search without a match reports nothing; calls gathers both answers, so the list holds
		// only the second.
		answer(OK + "\"searchGame\":{\"foundMatch\":\"false\"}}}");
		answer(OK + "\"searchGame\":{\"foundMatch\":\"true\",\"game\":" + GAME + "}}}");

		assertEquals(List.of("match 7 2 1.5 bob"), calls);
	}

	@Test
	public void errorStatusGoesToOnErrorAndSuppressesTheAnswers() {
		// An error status reaches onError, whose Status here matches ERROR_AUTH_FAILED, and the
		// friends list in the same answer is not dispatched.
		answer("{\"status\":{\"result\":\"error\",\"message\":\"Auth failed\"},\"response\":{\"getFriends\":{\"friends\":[" + BOB + "]}}}");

		assertEquals(List.of("error true"), calls);
	}
}
