/*
 * Checks the chess engine end to end through its public entry points: legal move counts from a
 * recursive perft, Game's text commands for moves, undo, redo, draw offers and resignation,
 * game-state detection, FEN and move-text parsing and printing, and a ComputerPlayer searching on
 * a separate thread. The helpers play and perft build the games and positions the tests probe, and
 * think runs one search and stops it from the calling thread.
 */
package dalrotix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class EngineTest {
	/**
	 * Busy positions with castling rights and promotions, shared by the perft, FEN and move-text
	 * tests.
	 */
	private static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";
	private static final String PROMOTIONS = "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1";

	/**
	 * Counts the legal move sequences of the given length from pos. Illegal moves are dropped
	 * after generation, so at depth 1 the list size is the answer and no move is made. Deeper,
	 * each move is made, counted recursively and unmade, so pos must come back unchanged, which
	 * legalMoveCounts checks through its FEN. Each call level has its own UndoInfo, so reusing it
	 * across the loop never clashes with deeper levels.
	 */
	private static long perft(Position pos, int depth) {
		MoveGen.MoveList moves = new MoveGen().pseudoLegalMoves(pos);
		MoveGen.removeIllegal(pos, moves);
		if (depth == 1)
			return moves.size;
		long n = 0;
		UndoInfo ui = new UndoInfo();
		for (int i = 0; i < moves.size; i++) {
			pos.makeMove(moves.m[i], ui);
			n += perft(pos, depth - 1);
			pos.unMakeMove(moves.m[i], ui);
		}
		return n;
	}

	/**
	 * Builds a game between two human players, from the start position when fen is null, and feeds
	 * it the space-separated commands, each of which must be accepted. Empty pieces from doubled
	 * spaces are skipped, and callers pass an empty string to get the position alone.
	 */
	private static Game play(String fen, String moves) throws ChessParseError {
		Game game = new Game(new HumanPlayer(false), new HumanPlayer(false));
		if (fen != null)
			game.pos = TextIO.readFEN(fen);
		for (String m : moves.split(" "))
			if (!m.isEmpty())
				assertTrue(m, game.processString(m));
		return game;
	}

	@Test
	public void legalMoveCounts() throws ChessParseError {
		String[] fens = {TextIO.START_FEN, KIWIPETE, "8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1", PROMOTIONS,
				"rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8"};
		// Expected counts per position, indexed by depth minus one; the depth loop runs as deep as
		// each row is long, so the first position is searched to depth 3 and the second to depth
		// 2.
		long[][] counts = {{20, 400, 8902}, {48, 2039}, {14, 191, 2812}, {6, 264}, {44, 1486}};
		for (int i = 0; i < fens.length; i++) {
			Position pos = TextIO.readFEN(fens[i]);
			for (int depth = 1; depth <= counts[i].length; depth++)
				assertEquals(fens[i], counts[i][depth - 1], perft(pos, depth));
			// After every search the position must print the same FEN, showing makeMove and
			// unMakeMove restore it fully.
			assertEquals(fens[i], TextIO.toFEN(pos));
		}
		// Castling is lost by moving the king or rook, and is illegal out of, through or into check.
		assertFalse(play(null, "e4 e5 Nf3 Nc6 Bc4 Bc5 Ke2 Ke7 Ke1 Ke8").processString("O-O"));
		// The black rook on g1 checks the white king across the empty f1, so castling out of check
		// fails.
		assertFalse(play("r3k2r/8/8/8/8/8/8/R3K1rR w KQkq - 0 1", "").processString("O-O-O"));
		// The black rook on f2 covers f1, so kingside castling passes through an attacked square
		// and fails, while queenside castling, with d1 and c1 unattacked, stays legal.
		assertFalse(play("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1", "").processString("O-O"));
		assertTrue(play("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1", "").processString("O-O-O"));
		// En passant only right after the double step.
		Game game = play(null, "e4 a6 e5 d5");
		// The capture straight after the black double step is en passant and is accepted.
		assertTrue(game.processString("exd6"));
		assertEquals(Piece.EMPTY, game.pos.squares[35]);
		// Once another pair of moves has been played, the same capture is refused.
		assertFalse(play(null, "e4 a6 e5 d5 a3 a5").processString("exd6"));
		// Taking en passant here would clear both pawns from the fourth rank and open the line
		// from the white queen on h4 to the black king on a4, so the move is illegal although d3
		// is the en passant square.
		assertFalse(play("8/8/8/8/k2Pp2Q/8/8/3K4 b - d3 0 1", "").processString("exd3"));
	}

	@Test
	public void checkMateAndStalemate() throws ChessParseError {
		Game game = play(null, "e4 f5");
		// Qh5 checks, but g6 can block, so it prints with a plus and the game stays alive.
		assertEquals("Qh5+", TextIO.moveToString(game.pos, TextIO.stringToMove(game.pos, "d1h5"), false));
		game.processString("Qh5");
		assertTrue(MoveGen.inCheck(game.pos));
		assertEquals(Game.GameState.ALIVE, game.getGameState());
		// After f3 e5 g4 the queen move to h4 mates; the state names the side that is mated, here
		// white.
		game = play(null, "f3 e5 g4");
		assertEquals("Qh4#", TextIO.moveToString(game.pos, TextIO.stringToMove(game.pos, "d8h4"), false));
		game.processString("Qh4#");
		assertEquals(Game.GameState.WHITE_MATE, game.getGameState());
		assertEquals("1. f3 e5 2. g4 Qh4#", game.getMoveListString(true));
		// Scholar's mate by white ends with black mated.
		assertEquals(Game.GameState.BLACK_MATE, play(null, "e4 e5 Qh5 Nc6 Bc4 Nf6 Qxf7").getGameState());
		// In both positions the side to move is not in check and has no legal move.
		assertEquals(Game.GameState.BLACK_STALEMATE, play("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1", "").getGameState());
		assertEquals(Game.GameState.WHITE_STALEMATE, play("8/8/8/8/8/5k2/5p2/5K2 w - - 0 1", "").getGameState());
		// Played on white's turn, resign ends the game as a white resignation.
		assertEquals(Game.GameState.RESIGN_WHITE, play(null, "resign").getGameState());
		// The draw command before e4 leaves an offer standing for black, and black's own draw
		// command accepts it.
		game = play(null, "draw e4");
		assertTrue(game.haveDrawOffer());
		game.processString("draw");
		assertEquals(Game.GameState.DRAW_AGREE, game.getGameState());
	}

	@Test
	public void drawRules() throws ChessParseError {
		// The knights go out and back twice; the eighth move brings the start position back for
		// the third time, counting the start, which turns ALIVE into DRAW_REP.
		Game game = play(null, "Nf3 Nf6 Ng1 Ng8 Nf3 Nf6 Ng1");
		assertEquals(Game.GameState.ALIVE, game.getGameState());
		game.processString("Ng8");
		assertEquals(Game.GameState.DRAW_REP, game.getGameState());

		// The halfmove clock stands at 99, so one more quiet move reaches 100 for the fifty-move
		// draw, while a pawn move resets it.
		String fifty = "4k3/4p3/8/8/8/8/4P3/R3K3 w - - 99 80";
		assertEquals(Game.GameState.DRAW_50, play(fifty, "Ra2").getGameState());
		assertEquals(Game.GameState.ALIVE, play(fifty, "e4").getGameState());

		// King and bishop against a bare king, or bishops of both sides on squares of one colour,
		// cannot mate; bishops on opposite colours, or a knight instead, keep the game alive.
		assertEquals(Game.GameState.DRAW_NO_MATE, play("4k3/8/8/8/8/8/8/4KB2 w - - 0 1", "").getGameState());
		assertEquals(Game.GameState.DRAW_NO_MATE, play("4kb2/8/8/8/8/8/8/2B1K3 w - - 0 1", "").getGameState());
		assertEquals(Game.GameState.ALIVE, play("4k1b1/8/8/8/8/8/8/2B1K3 w - - 0 1", "").getGameState());
		assertEquals(Game.GameState.ALIVE, play("4kn2/8/8/8/8/8/8/2B1K3 w - - 0 1", "").getGameState());
		// Capturing the last rook leaves king and bishop against king, so the draw follows the
		// capture.
		assertEquals(Game.GameState.DRAW_NO_MATE, play("4k3/8/8/8/8/8/4r3/4KB2 w - - 0 1", "Kxe2").getGameState());
	}

	@Test
	public void fenRoundTripAndErrors() {
		// Each valid FEN must print back unchanged, including partial castling rights and an en
		// passant square.
		String[] fens = {TextIO.START_FEN, KIWIPETE, PROMOTIONS, "rnbqkbnr/ppp1p1pp/8/3pPp2/8/8/PPPP1PPP/RNBQKBNR w Kq f6 0 3",
				"8/8/8/8/k2Pp2Q/8/8/3K4 b - d3 0 1"};
		for (String fen : fens) {
			try {
				assertEquals(fen, TextIO.toFEN(TextIO.readFEN(fen)));
			} catch (ChessParseError e) {
				fail(fen);
			}
		}
		// Rejected inputs: empty text, a board without kings, an unknown side to move, a rank of
		// more than eight squares, a white pawn on the first rank, the side not to move left in
		// check, and a non-numeric halfmove clock.
		String[] bad = {"", "8/8/8/8/8/8/8/8 w - - 0 1", "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR x KQkq - 0 1",
				"rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", "4k3/8/8/8/8/8/8/P3K3 w - - 0 1",
				"4k3/4R3/8/8/8/8/8/4K3 w - - 0 1", "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - x 1"};
		for (String fen : bad) {
			try {
				TextIO.readFEN(fen);
				// Reaching fail means the bad FEN was accepted.
				fail(fen);
			} catch (ChessParseError expected) {
			}
		}
	}

	@Test
	public void moveTextRoundTrips() throws ChessParseError {
		// Every legal move in both positions must parse back from its short and long algebraic
		// forms and from its UCI form, and the UCI text must also parse without a position.
		for (String fen : new String[]{KIWIPETE, PROMOTIONS}) {
			Position pos = TextIO.readFEN(fen);
			MoveGen.MoveList moves = new MoveGen().pseudoLegalMoves(pos);
			MoveGen.removeIllegal(pos, moves);
			for (int i = 0; i < moves.size; i++) {
				Move m = moves.m[i];
				for (String s : new String[]{TextIO.moveToString(pos, m, false), TextIO.moveToString(pos, m, true), TextIO.moveToUCIString(m)})
					assertTrue(s, m.sameAs(TextIO.stringToMove(pos, s)));
				assertTrue(m.sameAs(TextIO.uciStringToMove(TextIO.moveToUCIString(m))));
			}
		}
		Position pos = TextIO.readFEN("6k1/P7/8/8/8/1N3N2/8/R3K2R w KQ - 0 1");
		// Both knights reach d4, so the file of the moving one is added.
		assertEquals("Nbd4", TextIO.moveToString(pos, TextIO.stringToMove(pos, "b3d4"), false));
		assertEquals("O-O-O", TextIO.moveToString(pos, TextIO.stringToMove(pos, "e1c1"), false));
		assertEquals("a8=N", TextIO.moveToString(pos, TextIO.stringToMove(pos, "a7a8n"), false));
		// The promotion letter may be upper case and the equals sign left out; the new queen on a8
		// checks the king on g8 along the empty rank, hence the plus.
		assertEquals("a8=Q+", TextIO.moveToString(pos, TextIO.stringToMove(pos, "a8Q"), false));
		// The long form names the start square and joins a quiet move with a hyphen.
		assertEquals("Ra1-d1", TextIO.moveToString(pos, TextIO.stringToMove(pos, "Rd1"), true));
		// Zeros are accepted in place of the castling letters.
		assertNotNull(TextIO.stringToMove(pos, "0-0"));
		// Neither knight reaches c4 and the king cannot go two squares up the file, so both come
		// back null, as does text that is no move at all.
		assertNull(TextIO.stringToMove(pos, "Nc4"));
		assertNull(TextIO.stringToMove(pos, "e1e3"));
		assertNull(TextIO.stringToMove(pos, "hello"));
		// The promotion piece's colour comes from the squares alone, since no position is given.
		assertEquals(Piece.WQUEEN, TextIO.uciStringToMove("e7e8q").promoteTo);
		assertEquals(Piece.BKNIGHT, TextIO.uciStringToMove("b2a1n").promoteTo);
		// Rejected: a rank beyond 8, text too short, an unknown promotion letter, a promotion off
		// the last rank, and text too long.
		for (String bad : new String[]{"e2e9", "e2", "e7e8x", "e6e7q", "e2e4e5"})
			assertNull(bad, TextIO.uciStringToMove(bad));
	}

	@Test
	public void undoRedoAndPosHistory() throws ChessParseError {
		Game game = play(null, "e4 e5 Nf3");
		String afterE5 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq - 0 2";
		// Undo takes back Nf3 and redo replays it; a second redo has nothing left and fails.
		assertTrue(game.processString("undo"));
		assertEquals(afterE5, TextIO.toFEN(game.pos));
		assertTrue(game.processString("redo"));
		assertFalse(game.processString("redo"));
		assertEquals("g1f3", TextIO.moveToUCIString(game.getLastMove()));
		// Three undos reach the start; a fourth fails, and there is then no last move.
		game.processString("undo");
		game.processString("undo");
		game.processString("undo");
		assertFalse(game.processString("undo"));
		assertNull(game.getLastMove());
		// A new move after undo drops the moves that could have been redone.
		game.processString("d4");
		assertFalse(game.processString("redo"));

		game = play("4k3/P7/8/8/8/8/8/4K2R w K - 3 40", "a8=R+ Kd7 O-O Kc7 Rf7+");
		game.processString("undo");
		game.processString("undo");
		List<String> history = game.getPosHistory();
		assertEquals("4k3/P7/8/8/8/8/8/4K2R w K - 3 40", history.get(0));
		// The history holds the starting FEN, every move played in UCI form including the two
		// taken back, and the count of undone moves.
		assertEquals("a7a8r e8d7 e1g1 d7c7 f1f7", history.get(1));
		assertEquals("2", history.get(2));
		// Read back as ChessController.setPosHistory does.
		Game copy = new Game(new HumanPlayer(false), new HumanPlayer(false));
		copy.processString("new");
		copy.pos = TextIO.readFEN(history.get(0));
		for (String s : history.get(1).split(" "))
			copy.processString(s);
		for (int i = 0; i < Integer.parseInt(history.get(2)); i++)
			copy.processString("undo");
		// Position, history and move list must all match, so the undone moves are still there to
		// redo in the copy.
		assertEquals(TextIO.toFEN(game.pos), TextIO.toFEN(copy.pos));
		assertEquals(history, copy.getPosHistory());
		assertEquals(game.getMoveListString(false), copy.getMoveListString(false));
	}

	/**
	 * Runs one search on its own thread against a copy of the position and returns the command it
	 * chose. The caller waits stopAfter milliseconds, then sets a zero time limit, which must end
	 * the search within 200 ms more, and the answer must parse as a move in the game's position.
	 * The one-element array carries the result out of the inner class, which can only capture
	 * effectively final variables.
	 */
	private static String think(final ComputerPlayer player, final Game game, int stopAfter) throws InterruptedException {
		final String[] answer = new String[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				answer[0] = player.getCommand(new Position(game.pos), game.haveDrawOffer(), game.getHistory());
			}
		});
		thread.start();
		thread.join(stopAfter);
		player.timeLimit(0, 0, false);
		thread.join(200);
		assertFalse(thread.isAlive());
		assertNotNull(answer[0], TextIO.stringToMove(game.pos, answer[0]));
		return answer[0];
	}

	@Test
	public void computerMoves() throws Exception {
		ComputerPlayer player = new ComputerPlayer();
		Game game = play(KIWIPETE, "");
		// With a 300 ms limit the search should end on its own inside the 400 ms wait, keeping the
		// whole call under 450 ms.
		player.timeLimit(300, 300, false);
		long start = System.currentTimeMillis();
		think(player, game, 400);
		assertTrue(System.currentTimeMillis() - start < 450);
		player.timeLimit(100, 100, true);
		think(player, game, 50);
		// Stopped by another thread long before its time is up.
		player.timeLimit(20000, 20000, false);
		start = System.currentTimeMillis();
		think(player, game, 200);
		// Under 400 ms shows that the forced stop after 200 ms, not the 20 s limit, ended the
		// search.
		assertTrue(System.currentTimeMillis() - start < 400);
		player.timeLimit(1000, 1000, false);
		// Given a second, the rook must find the back-rank mate on d8.
		assertEquals("d1d8", think(player, play("6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", ""), 1000));
		// The search works on a copy, so the game it was handed is left as it was.
		assertEquals(Game.GameState.ALIVE, game.getGameState());
	}
}
