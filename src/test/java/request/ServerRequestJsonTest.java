/*
 * Checks the JSON that RequestManagerImplementation posts for a ServerRequest, and that its
 * polling carries on after a failed request. A RequestQueue subclass catches each request in add
 * instead of sending it, so the tests read the postData form field of the PostRequest directly and
 * no network call is made.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import game.Move;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import request.apirequests.GameStateMessageRequest;
import request.apirequests.LoginRequest;
import request.apirequests.RegisterRequest;
import request.apirequests.SendMoveRequest;

import response.ServerResponseListenerImplementation;

import user.HashPassword;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestJsonTest {

	/** The postData form field of the request RequestManagerImplementation queues. */
	private static JsonObject posted(ServerRequest serverRequest) throws Exception {
		// The one-element array hands the captured request out of the anonymous queue; the network
		// given to the queue is never reached because add is overridden.
		final Request<?>[] queued = new Request<?>[1];
		RequestQueue queue = new RequestQueue(new NoCache(), r -> null) {
			@Override
			public <T> Request<T> add(Request<T> request) {
				queued[0] = request;
				return request;
			}
		};
		RequestManagerImplementation manager = new RequestManagerImplementation(queue, "http://127.0.0.1:8085/api", new ServerResponseListenerImplementation());
		manager.start();
		manager.request(serverRequest);
		manager.stop();
		// Reading the capture after stop relies on request having queued it before returning; the
		// cast holds only if the manager built a PostRequest.
		return JsonParser.parseString(((PostRequest) queued[0]).getParams().get("postData")).getAsJsonObject();
	}

	@Test
	public void pollCarriesAuthClientInfoAndEveryTypeWithItsFields() throws Exception {
		Move move = new Move();
		move.setGameId("7");
		move.setMoveString("e2e4");
		// Three requests of different kinds in one poll, which must come out in the order they
		// were added.
		JsonObject json = posted(new ServerRequest.Builder(new AuthImplementation("42", "secret"),
				new ClientInfoImplementation("android", "1.0", "com.tortaria.chess"))
				.withRequest(new SendMoveRequest(move))
				.withRequest(new GameStateMessageRequest("7"))
				.withRequest(new LoginRequest("bob", HashPassword.getHashPassword("abc")))
				.build());

		assertEquals("42", json.getAsJsonObject("auth").get("userId").getAsString());
		assertEquals("secret", json.getAsJsonObject("auth").get("password").getAsString());
		JsonObject client = json.getAsJsonObject("clientInfo");
		assertEquals("android", client.get("os").getAsString());
		assertEquals("1.0", client.get("version").getAsString());
		assertEquals("com.tortaria.chess", client.get("packageName").getAsString());

		// Each entry names its API type and carries its own fields: the move nested under move,
		// the game id at top level for state messages.
		JsonArray requests = json.getAsJsonArray("requests");
		assertEquals(3, requests.size());
		JsonObject send = requests.get(0).getAsJsonObject();
		assertEquals("sendMove", send.get("type").getAsString());
		assertEquals("7", send.getAsJsonObject("move").get("gameId").getAsString());
		assertEquals("e2e4", send.getAsJsonObject("move").get("moveString").getAsString());
		JsonObject state = requests.get(1).getAsJsonObject();
		assertEquals("getGameStateMessages", state.get("type").getAsString());
		assertEquals("7", state.get("gameId").getAsString());
		JsonObject login = requests.get(2).getAsJsonObject();
		assertEquals("loginUser", login.get("type").getAsString());
		assertEquals("bob", login.get("userName").getAsString());
		// The login password goes out as the text HashPassword returns for abc, not as the plain
		// word.
		assertEquals("ba7636373b41d9e2f21ad155e806639ad2ece9a3b7841b1c721466f4d865d212", login.get("password").getAsString());
	}

	@Test
	public void pollGoesOnAfterAFailedRequest() throws Exception {
		// Copy-on-write because the manager's thread adds while this thread reads.
		List<Request<?>> queued = new CopyOnWriteArrayList<>();
		RequestQueue queue = new RequestQueue(new NoCache(), r -> null) {
			@Override
			public <T> Request<T> add(Request<T> request) {
				queued.add(request);
				return request;
			}
		};
		RequestManagerImplementation manager = new RequestManagerImplementation(queue, "http://127.0.0.1:8085/api", new ServerResponseListenerImplementation());
		manager.start();
		// Queued with a 20 ms timing; the loop waits up to two seconds for the first copy.
		manager.request(new ServerRequest.Builder(null, new ClientInfoImplementation("android", "1.0", "p"))
				.withRequest(new RegisterRequest()).build(), 20, TimeUnit.MILLISECONDS);
		for (int i = 0; i < 200 && queued.isEmpty(); i++)
			Thread.sleep(10);
		// Failing the first request by hand must not end the schedule; the loop waits up to a
		// second for another one.
		queued.get(0).deliverError(new VolleyError("timeout"));
		for (int i = 0; i < 100 && queued.size() < 2; i++)
			Thread.sleep(10);
		manager.stop();
		assertTrue(queued.size() > 1);
	}

	@Test
	public void registrationGoesOutWithoutAuth() throws Exception {
		JsonObject json = posted(new ServerRequest.Builder(null, new ClientInfoImplementation("android", "1.0", "p"))
				.withRequest(new RegisterRequest()).build());

		// A null auth leaves no auth key in the JSON.
		assertFalse(json.has("auth"));
		assertEquals("createUser", json.getAsJsonArray("requests").get(0).getAsJsonObject().get("type").getAsString());
	}
}
