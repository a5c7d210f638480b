// Stand-in for the app's game server, news server and instructions page, which can't be had here:
// a small HTTP server on 127.0.0.1 that keeps users, games, invitations and chat in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

	static final String LOGIN_NAME = "login with username and password failed (userName not found)";
	static final String LOGIN_PASSWORD = "login with username and password failed (password wrong)";
	static final String AUTH_FAILED = "auth failed";
	static final String HASH_ERROR = "password-hash too short or not set";
	static final String PLAYER_INVALID = "no valid player-id reported";
	static final String NAME_EXISTS = "name already exists";
	static final String FRIEND_NOT_FOUND = "friend_not_found";
	static final String CANT_ADD_YOURSELF = "can not add myself as friend";
	static final String GAME_LOST = "error_game_lost_no_connection";

	/** Elo factor, start score, and the score from which each rank level 2..13 begins. */
	static final double K = 32, START_SCORE = 1000, RANK_BASE = 700, RANK_STEP = 100;
	static final int RANK_LEVELS = 13, HASH_LENGTH = 64, RANK_LIST_SIZE = 100;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

	static class User {
		long id, lastSeen, searchSince, inviteSince, searchPoll;
		String name, password, cc, os, additionalData, token;
		double score = START_SCORE;
		int wins, losses, draws;
		boolean push = true, inviteRejected;
		User invites;
		Game game, found;
		final Set<Long> friends = new LinkedHashSet<>();
		final List<Game> history = new ArrayList<>();
		final List<JsonObject> chat = new ArrayList<>();
	}

	static class Seat {
		User user;
		int team, delivered;
		long lastPoll;
		double delta;
		boolean dropped, toldLeft, toldOwnDrop, toldOppDrop;
		String knownOpponentName;
	}

	static class Game {
		long id;
		final Seat[] seats = {new Seat(), new Seat()};
		final List<String> moves = new ArrayList<>();
		final List<Integer> moveTeams = new ArrayList<>();
		Seat left;
		boolean over, scored;
	}

	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message, null, false, false);
		}
	}

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Path newsFile;
	private final long timeout = Long.getLong("chess.server.timeout", 30) * 1000;
	private final SecureRandom random = new SecureRandom();
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<Long, Game> games = new LinkedHashMap<>();
	private long nextUserId = 1, nextGameId = 1, waitSum, waitCount, now;

	private GameServer(int port, Path newsFile) throws IOException {
		this.newsFile = newsFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", ex -> reply(ex, 200, "application/json; charset=utf-8", api(formField(ex, "postData"))));
		http.createContext("/news", ex -> {
			List<String> lines = Files.isReadable(newsFile) ? Files.readAllLines(newsFile, StandardCharsets.UTF_8) : List.of();
			// One item: the first six lines of the data file (id, title, message, positive, negative, link).
			reply(ex, lines.size() < 6 ? 404 : 200, "text/plain; charset=utf-8", String.join("\n", lines.subList(0, Math.min(6, lines.size()))));
		});
		http.createContext("/instructions", ex -> {
			String query = ex.getRequestURI().getQuery(), lang = query != null && query.startsWith("lang=") ? query.substring(5).replaceAll("[^A-Za-z-]", "") : "en";
			reply(ex, 200, "text/html; charset=utf-8", "<html><body><h2>How to play (" + lang + ")</h2><p>Tap a piece, then one of the marked squares."
					+ " Play a random opponent from the games page, challenge a user from the ranks or friends page, or play the computer offline.</p></body></html>");
		});
		http.setExecutor(executor);
		http.start();
	}

	public static GameServer start(int port) throws IOException {
		return new GameServer(port, Paths.get(System.getProperty("chess.news.file", "stubs/news.txt")));
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("chess.server.port", 8085);
		start(port);
		System.out.println("Stand-in game and news server on http://127.0.0.1:" + port + " (/api, /news, /instructions)");
	}

	private static String formField(HttpExchange ex, String name) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String api(String postData) {
		now = System.currentTimeMillis();
		JsonObject status = new JsonObject(), answers = new JsonObject(), out = new JsonObject();
		try {
			JsonObject request = JsonParser.parseString(postData == null ? "" : postData).getAsJsonObject();
			JsonArray types = request.getAsJsonArray("requests");
			User me = null;
			for (JsonElement e : types) {
				String type = e.getAsJsonObject().get("type").getAsString();
				if (!type.equals("createUser") && !type.equals("loginUser") && me == null)
					me = authenticate(request.getAsJsonObject("auth"));
			}
			for (JsonElement e : types) {
				JsonObject r = e.getAsJsonObject();
				String type = r.get("type").getAsString();
				if (type.equals("createUser"))
					me = register(request.getAsJsonObject("clientInfo"), r);
				else if (type.equals("loginUser"))
					me = login(r);
				me.lastSeen = now;
				// Country and OS ranks come back as ranks, which is the only key the app reads for them.
				answers.add(type.endsWith("Ranks") ? "getRanks" : type, answer(type, r, me));
			}
			status.addProperty("result", "ok");
			status.addProperty("message", "");
		} catch (Fail f) {
			answers = new JsonObject();
			status.addProperty("result", "error");
			status.addProperty("message", f.getMessage());
		} catch (RuntimeException e) {
			answers = new JsonObject();
			status.addProperty("result", "error");
			status.addProperty("message", "invalid request: " + e);
		}
		out.add("status", status);
		out.add("response", answers);
		return out.toString();
	}

	private JsonElement answer(String type, JsonObject r, User me) {
		switch (type) {
			case "createUser":
			case "loginUser":
				return userAnswer(me, me);
			case "getUserData":
				return userAnswer(user(str(r, "userId")), me);
			case "setName": {
				String name = str(r, "userName");
				User other = byName(name);
				if (other != null && other != me) throw new Fail(NAME_EXISTS);
				me.name = name;
				return userAnswer(me, me);
			}
			case "setPassword":
				me.password = checkHash(str(r, "password"));
				return userAnswer(me, me);
			case "setUserAdditionalData":
				me.additionalData = str(r, "additionalData");
				return userAnswer(me, me);
			case "getAdditionalData":
				return object("answer", user(str(r, "key")).additionalData);
			case "addFriend": {
				User friend = byName(str(r, "userName"));
				if (friend == me) throw new Fail(CANT_ADD_YOURSELF);
				if (friend == null) throw new Fail(FRIEND_NOT_FOUND);
				me.friends.add(friend.id);
				return userAnswer(friend, me);
			}
			case "deleteFriend": {
				User friend = users.get(parseId(str(r, "userId")));
				if (friend == null || !me.friends.remove(friend.id)) throw new Fail(FRIEND_NOT_FOUND);
				return userAnswer(friend, me);
			}
			case "getFriends": {
				List<User> list = new ArrayList<>();
				for (long id : me.friends) list.add(users.get(id));
				return object("friends", userList(list, me));
			}
			case "getRanks":
			case "getCountryRanks":
			case "getOSRanks":
				return object("ranks", ranks(type, str(r, "name"), me));
			case "getGameHistory": {
				User owner = user(str(r, "userId"));
				return gameList(owner.history, owner, me);
			}
			case "getGames":
				return games(me);
			case "getAchievements":
				return achievements(user(str(r, "id")));
			case "getLobbyInformation":
				return lobby();
			case "getGlobalInformation":
				return globalInformation();
			case "searchGame":
				return search(me);
			case "inviteUser":
				return invite(me, user(str(r, "userId")));
			case "getInvitationStatus":
				return invitationStatus(me);
			case "rejectInvitation":
				for (User u : users.values())
					if (u.invites == me) u.inviteRejected = true;
				return new JsonObject();
			case "cancelSearchGame":
				me.searchSince = 0;
				me.invites = null;
				if (me.found != null) leave(me.found, seat(me.found, me));
				me.found = null;
				return new JsonObject();
			case "sendMove":
				return sendMove(me, r.getAsJsonObject("move"));
			case "getMoves":
				return moves(me, game(str(r, "gameId")));
			case "getGameStateMessages":
				return gameState(me, game(str(r, "gameId")));
			case "leaveGame": {
				Game g = game(str(r, "gameId"));
				leave(g, seat(g, me));
				return new JsonObject();
			}
			case "reportGameResult":
				return report(me, game(str(r, "gameId")), str(r, "opponentId"), str(r, "result"));
			case "getGameInformation": {
				Game g = game(str(r, "gameId"));
				Seat s = g.seats[g.seats[1].user == me ? 1 : 0];
				return object("game", gameJson(g, s, me));
			}
			case "getGameData":
				return gameData(game(str(r, "gameId")));
			case "sendChatMessage": {
				JsonObject message = object("userName", me.name);
				message.addProperty("message", str(r, "message"));
				user(str(r, "userId")).chat.add(message);
				return new JsonObject();
			}
			case "getChatMessages": {
				JsonArray messages = new JsonArray();
				me.chat.forEach(messages::add);
				me.chat.clear();
				return object("messages", messages);
			}
			case "sendLocalGameResult": {
				JsonObject result = object("result", r.get("resultData") instanceof JsonObject ? "correct" : "incorrect");
				result.addProperty("pointChange", 0);
				return result;
			}
			case "log":
				System.out.println("client log " + me.id + " " + str(r, "tag") + ": " + str(r, "message"));
				return new JsonObject();
			case "pushSetToken":
				me.token = str(r, "token");
				return new JsonObject();
			case "pushActivate":
			case "pushDeactivate":
				me.push = type.equals("pushActivate");
				return new JsonObject();
			default:
				throw new Fail("unknown request type " + type);
		}
	}

	// ---- users

	private User authenticate(JsonObject auth) {
		User u = auth == null ? null : users.get(parseId(str(auth, "userId")));
		if (u == null || !u.password.equals(str(auth, "password"))) throw new Fail(AUTH_FAILED);
		return u;
	}

	private User register(JsonObject clientInfo, JsonObject r) {
		User u = new User();
		u.id = nextUserId++;
		u.name = "Player" + u.id;
		while (byName(u.name) != null) u.name += "_";
		byte[] secret = new byte[HASH_LENGTH / 2];
		random.nextBytes(secret);
		StringBuilder hash = new StringBuilder();
		for (byte b : secret) hash.append(String.format("%02x", b));
		u.password = hash.toString();
		String cc = str(r, "cc"), os = clientInfo == null ? null : str(clientInfo, "os");
		u.cc = cc == null ? "none" : cc.toLowerCase();
		u.os = os == null ? "android" : os;
		users.put(u.id, u);
		return u;
	}

	private User login(JsonObject r) {
		String hash = checkHash(str(r, "password"));
		User u = byName(str(r, "userName"));
		if (u == null) throw new Fail(LOGIN_NAME);
		if (!u.password.equals(hash)) throw new Fail(LOGIN_PASSWORD);
		return u;
	}

	private static String checkHash(String hash) {
		if (hash == null || hash.length() < HASH_LENGTH) throw new Fail(HASH_ERROR);
		return hash;
	}

	private User byName(String name) {
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name)) return u;
		return null;
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private User user(String id) {
		User u = users.get(parseId(id));
		if (u == null) throw new Fail(PLAYER_INVALID);
		return u;
	}

	private boolean online(User u) {
		return now - u.lastSeen < timeout;
	}

	private static double expected(double own, double other) {
		return 1 / (1 + Math.pow(10, (other - own) / 400));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static int rankLevel(double score) {
		int level = 1;
		while (level < RANK_LEVELS && score >= RANK_BASE + RANK_STEP * level) level++;
		return level;
	}

	/** u as viewer sees it: the points viewer would win, lose or draw against u, and whether u is viewer's friend. */
	private JsonObject userJson(User u, User viewer) {
		JsonObject o = object("userId", String.valueOf(u.id));
		o.addProperty("userName", u.name);
		o.addProperty("cc", u.cc);
		o.addProperty("os", u.os);
		o.addProperty("score", String.valueOf(u.score));
		o.addProperty("wins", String.valueOf(u.wins));
		o.addProperty("losses", String.valueOf(u.losses));
		o.addProperty("draws", String.valueOf(u.draws));
		double e = viewer == null ? 0.5 : expected(viewer.score, u.score);
		o.addProperty("scoreWin", String.valueOf(round(K * (1 - e))));
		o.addProperty("scoreLoose", String.valueOf(round(-K * e)));
		o.addProperty("scoreDraw", String.valueOf(round(K * (0.5 - e))));
		o.addProperty("lastSeen", DATE.format(Instant.ofEpochMilli(u.lastSeen)));
		o.addProperty("rank", String.valueOf(rankLevel(u.score)));
		o.addProperty("globalRank", String.valueOf(1 + users.values().stream().filter(x -> x.score > u.score).count()));
		if (u.additionalData != null) o.addProperty("additionalData", u.additionalData);
		o.addProperty("status", online(u) ? "online" : "offline");
		o.addProperty("isFriend", String.valueOf(viewer != null && viewer.friends.contains(u.id)));
		o.addProperty("pushActivated", String.valueOf(u.push && u.token != null && !u.token.isEmpty()));
		return o;
	}

	/** Answers about the asking user itself carry its password, which the app copies. */
	private JsonObject userAnswer(User u, User viewer) {
		JsonObject o = userJson(u, viewer);
		if (u == viewer) o.addProperty("password", u.password);
		return object("user", o);
	}

	private JsonArray userList(List<User> list, User viewer) {
		JsonArray a = new JsonArray();
		for (User u : list) a.add(userJson(u, viewer));
		return a;
	}

	private JsonArray ranks(String type, String name, User me) {
		List<User> list = new ArrayList<>();
		for (User u : users.values())
			if ((name == null || u.name.toLowerCase().contains(name.toLowerCase()))
					&& (!type.equals("getCountryRanks") || u.cc.equals(me.cc))
					&& (!type.equals("getOSRanks") || u.os.equals(me.os)))
				list.add(u);
		list.sort(Comparator.comparingDouble((User u) -> -u.score).thenComparingLong(u -> u.id));
		return userList(list.subList(0, Math.min(RANK_LIST_SIZE, list.size())), me);
	}

	private JsonArray achievements(User u) {
		JsonArray a = new JsonArray();
		for (int n : new int[]{1, 10, 100}) {
			if (u.wins + u.losses + u.draws >= n) a.add(object("id", "games" + n));
			if (u.wins >= n) a.add(object("id", "wins" + n));
		}
		return a;
	}

	// ---- lobby, search and invitations

	/** Whether u has asked for a match (searchGame or inviteUser) within the timeout. */
	private boolean fresh(User u) {
		return now - u.searchPoll < timeout;
	}

	private boolean inRunningGame(User u) {
		return u.game != null && running(u.game);
	}

	private JsonObject lobby() {
		int lobby = 0, inGame = 0, searching = 0;
		for (User u : users.values()) {
			boolean searches = fresh(u) && (u.searchSince > 0 || (u.invites != null && !u.inviteRejected));
			if (inRunningGame(u)) inGame++;
			else if (online(u) && !searches) lobby++;
			if (searches) searching++;
		}
		JsonObject o = object("lobby", String.valueOf(lobby));
		o.addProperty("inGame", String.valueOf(inGame));
		o.addProperty("searching", String.valueOf(searching));
		o.addProperty("avgWaitingTime", String.valueOf(waitCount == 0 ? 0 : waitSum / waitCount / 1000));
		return o;
	}

	private JsonObject globalInformation() {
		JsonObject o = lobby();
		JsonArray rankToPoints = new JsonArray();
		for (int level = 1; level <= RANK_LEVELS; level++)
			rankToPoints.add(String.valueOf((int) (level == 1 ? 0 : RANK_BASE + RANK_STEP * (level - 1))));
		o.add("rankToPoints", rankToPoints);
		JsonObject chess = object("users", String.valueOf(users.size()));
		chess.addProperty("games", String.valueOf(games.size()));
		chess.addProperty("finishedGames", String.valueOf(games.values().stream().filter(g -> g.scored).count()));
		chess.addProperty("moves", String.valueOf(games.values().stream().mapToInt(g -> g.moves.size()).sum()));
		o.add("gameSpecific", object("chess", chess));
		return o;
	}

	private JsonObject found(User me) {
		Game g = me.found;
		me.found = null;
		JsonObject o = object("foundMatch", "true");
		o.add("game", gameJson(g, seat(g, me), me));
		return o;
	}

	private JsonObject search(User me) {
		if (me.found != null) return found(me);
		// A poll still under way when the match was delivered must not start a new search.
		if (!inRunningGame(me)) {
			if (me.searchSince == 0) me.searchSince = now;
			me.searchPoll = now;
			for (User other : users.values())
				if (other != me && other.searchSince > 0 && other.found == null && fresh(other) && !inRunningGame(other)) {
					newGame(other, me);
					return found(me);
				}
		}
		return object("foundMatch", "false");
	}

	private JsonObject invite(User me, User invited) {
		if (me.found != null) return found(me);
		JsonObject o = object("foundMatch", "false");
		if (me.invites == invited && me.inviteRejected) {
			me.invites = null;
			o.addProperty("invitationRejected", "true");
			o.add("user", userJson(invited, me));
			return o;
		}
		if (invited.invites == me && !invited.inviteRejected && invited.found == null && fresh(invited)) {
			newGame(invited, me);
			return found(me);
		}
		if (me.invites != invited && !inRunningGame(me)) {
			me.invites = invited;
			me.inviteSince = now;
			me.inviteRejected = false;
		}
		if (me.invites == invited) me.searchPoll = now;
		o.addProperty("invitationRejected", "false");
		return o;
	}

	private JsonObject invitationStatus(User me) {
		for (User u : users.values())
			if (u.invites == me && !u.inviteRejected && u.found == null && fresh(u)) {
				JsonObject o = object("invitationStatus", object("status", "true"));
				o.add("user", userJson(u, me));
				return o;
			}
		return object("invitationStatus", object("status", "false"));
	}

	private void newGame(User white, User black) {
		Game g = new Game();
		g.id = nextGameId++;
		User[] players = {white, black};
		for (int i = 0; i < 2; i++) {
			User u = players[i];
			long since = u.searchSince > 0 ? u.searchSince : u.inviteSince;
			waitSum += now - since;
			waitCount++;
			u.searchSince = 0;
			u.invites = null;
			u.game = u.found = g;
			Seat s = g.seats[i];
			s.user = u;
			s.team = i + 1;
			s.lastPoll = now;
			s.knownOpponentName = players[1 - i].name;
		}
		games.put(g.id, g);
	}

	// ---- games

	private Game game(String id) {
		Game g = games.get(parseId(id));
		if (g == null) throw new Fail(GAME_LOST);
		return g;
	}

	private static Seat seat(Game g, User u) {
		for (Seat s : g.seats)
			if (s.user == u) return s;
		throw new Fail(GAME_LOST);
	}

	private static Seat opponent(Game g, Seat s) {
		return g.seats[s == g.seats[0] ? 1 : 0];
	}

	/** Ends the game once a player has not polled it for longer than the timeout. */
	private boolean running(Game g) {
		if (!g.over)
			for (Seat s : g.seats)
				if (now - s.lastPoll > timeout) {
					s.dropped = true;
					g.over = true;
				}
		return !g.over;
	}

	private void poll(Game g, Seat s) {
		running(g);
		s.lastPoll = now;
	}

	private void leave(Game g, Seat s) {
		if (running(g)) {
			g.left = s;
			g.over = true;
		}
	}

	private JsonObject gameJson(Game g, Seat s, User viewer) {
		JsonObject o = object("gameId", String.valueOf(g.id));
		o.addProperty("team", String.valueOf(s.team));
		o.add("opponent", userJson(opponent(g, s).user, viewer));
		o.addProperty("scoreUser", String.valueOf(s.delta));
		return o;
	}

	private JsonArray gameList(List<Game> list, User owner, User viewer) {
		JsonArray a = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) a.add(gameJson(list.get(i), seat(list.get(i), owner), viewer));
		return a;
	}

	private JsonObject games(User me) {
		List<Game> mine = new ArrayList<>(), theirs = new ArrayList<>();
		for (Game g : games.values())
			for (Seat s : g.seats)
				if (s.user == me && running(g))
					(g.moves.size() % 2 == s.team - 1 ? mine : theirs).add(g);
		JsonObject o = new JsonObject();
		o.add("finished", gameList(me.history, me, me));
		o.add("waitingForUser", gameList(mine, me, me));
		o.add("waitingForOpponent", gameList(theirs, me, me));
		return o;
	}

	private JsonObject sendMove(User me, JsonObject move) {
		Game g = game(str(move, "gameId"));
		Seat s = seat(g, me);
		poll(g, s);
		if (g.over) throw new Fail(GAME_LOST);
		g.moves.add(str(move, "moveString"));
		g.moveTeams.add(s.team);
		return new JsonObject();
	}

	private JsonObject moves(User me, Game g) {
		Seat s = seat(g, me);
		poll(g, s);
		JsonArray list = new JsonArray();
		for (; s.delivered < g.moves.size(); s.delivered++)
			if (g.moveTeams.get(s.delivered) != s.team) {
				JsonObject m = object("gameId", String.valueOf(g.id));
				m.addProperty("moveString", g.moves.get(s.delivered));
				list.add(m);
			}
		return object("moves", list);
	}

	private JsonObject gameState(User me, Game g) {
		Seat s = seat(g, me), o = opponent(g, s);
		poll(g, s);
		boolean left = g.left == o && !s.toldLeft, own = s.dropped && !s.toldOwnDrop,
				dropped = o.dropped && !s.toldOppDrop, changed = !o.user.name.equals(s.knownOpponentName);
		s.toldLeft |= left;
		s.toldOwnDrop |= own;
		s.toldOppDrop |= dropped;
		s.knownOpponentName = o.user.name;
		JsonObject a = object("regularLeftGame", String.valueOf(left));
		a.addProperty("ownDisconnect", String.valueOf(own));
		a.addProperty("opponentDisconnect", String.valueOf(dropped));
		a.addProperty("opponentHasChanged", String.valueOf(changed));
		a.add("opponent", userJson(o.user, me));
		return a;
	}

	/** The first report of a game scores it for both players; later reports only read the outcome. */
	private JsonObject report(User me, Game g, String opponentId, String result) {
		Seat s = seat(g, me), o = opponent(g, s);
		if (o.user.id != parseId(opponentId)) throw new Fail(PLAYER_INVALID);
		if (!g.scored) {
			double points = "WON".equals(result) ? 1 : "LOST".equals(result) ? 0 : "DRAW".equals(result) ? 0.5 : -1;
			if (points < 0) throw new Fail("no valid result reported");
			s.delta = round(K * (points - expected(s.user.score, o.user.score)));
			o.delta = -s.delta;
			for (Seat x : g.seats) {
				double p = x == s ? points : 1 - points;
				x.user.score = round(x.user.score + x.delta);
				if (p == 1) x.user.wins++;
				else if (p == 0) x.user.losses++;
				else x.user.draws++;
				x.user.history.add(g);
			}
			g.scored = g.over = true;
		}
		JsonObject a = object("result", result);
		a.addProperty("pointChange", s.delta);
		return a;
	}

	private JsonObject gameData(Game g) {
		JsonObject o = object("gameId", String.valueOf(g.id));
		o.addProperty("white", String.valueOf(g.seats[0].user.id));
		o.addProperty("black", String.valueOf(g.seats[1].user.id));
		JsonArray moves = new JsonArray();
		g.moves.forEach(moves::add);
		o.add("moves", moves);
		o.addProperty("running", String.valueOf(running(g)));
		return o;
	}

	// ---- json

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject object(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonObject object(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}
}
