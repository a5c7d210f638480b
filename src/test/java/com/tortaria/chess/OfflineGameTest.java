/*
 * Plays offline games through the real activity: it taps the board view at computed pixel
 * positions, reads square shades back from the recorded drawing, and waits with AppHost.runUntil
 * for the move list, dialogs and game state to catch up. The helpers build on each other. options
 * opens the options dialog, twoHumans switches black's computer off and waits for the game, and
 * play taps both squares of each move, then waits until the move list changes. The tests cover
 * highlighting, captures, check and mate, promotion, quitting and restarting, resizing, the
 * engine's reply with the clock timeout, and options kept for the next activity.
 */
package com.tortaria.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaria.chess.views.ChessBoard;
import com.tortaria.chess.views.LostFigures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offline game, from the games page's button to the result dialog; and the options' round trip. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {

	@Rule
	public final AppHost host = new AppHost();

	/** A finger lifted over the centre of a square ("e2") of the upright board. */
	static void tap(ChessBoard board, String square) {
		// The width holds nine cells, the first one left of file a, so a file's centre is (file +
		// 1.5) cells across and rank 8 is the top row. On a 450-pixel board "e2" is tapped at x =
		// 50 × 5.5 = 275, y = 50 × 6.5 = 325.
		float cell = board.getWidth() / 9f;
		board.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				cell * (square.charAt(0) - 'a' + 1.5f), cell * ('8' - square.charAt(1) + 0.5f), 0));
	}

	/** The background drawn under a square: "light", "dark", "selected", "highlighted", "check" or "recent". */
	static String shade(ChessBoard board, String square) {
		// The shadow canvas records the draw calls as text lines, read back through getDescription
		// and searched for cell backgrounds.
		Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
		board.draw(canvas);
		String[] cells = Arrays.stream(shadowOf(canvas).getDescription().split("\n"))
				.filter(l -> l.contains("background_cell_")).toArray(String[]::new);
		// Assumes 64 cell backgrounds drawn row by row from rank 8, each row from file a to file
		// h, so "f2" is line (8 - 2) × 8 + 5 = 53.
		String cell = cells[('8' - square.charAt(1)) * 8 + square.charAt(0) - 'a'];
		// Sixteen is the length of "background_cell_", so only the shade name is left.
		return cell.substring(cell.indexOf("background_cell_") + 16);
	}

	static String text(MainActivity app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	static String lost(MainActivity app, int side, int slot) {
		return ((TextView) app.findViewById(side).findViewById(slot)).getText().toString();
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	static String result(MainActivity app, ChessGameResult result) {
		// Result texts are looked up by ordinal in the gameresult array, so the enum order and the
		// array order must match.
		return app.getResources().getStringArray(R.array.gameresult)[result.ordinal()];
	}

	static void waitForDialog(String title) {
		// Also waits until the dialog's window has been laid out, since a dialog can be showing
		// while its width is still zero.
		AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(title(ShadowDialog.getLatestDialog()))
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth() > 0);
	}

	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms a menu item of the game page (new game, quit game) as the user does. */
	static void menu(MainActivity app, int item) {
		app.onOptionsItemSelected(new RoboMenuItem(item));
		ok(ShadowDialog.getLatestDialog());
	}

	/** Opens the offline options from the games page; two humans play unless the black toggle is left on. */
	static AlertDialog options(MainActivity app) {
		app.findViewById(R.id.btnStartOffline).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void waitForGame(MainActivity app) {
		// The eighth fragment is cast to GameListener and polled until its game runs;
		// OnlineJobsTest reaches the same page at pager index 7.
		AppHost.runUntil(() -> ((GameListener) app.fragments.get(7)).isGameRunning());
	}

	/** Plays moves ("f2f4") by tapping, each one waiting until the move list has it. */
	static void play(MainActivity app, String... moves) {
		ChessBoard board = app.findViewById(R.id.chessboard);
		for (String move : moves) {
			// Remembers the move list so that the next move is tapped only after the board has
			// applied this one.
			String before = text(app, R.id.tvMoves);
			tap(board, move.substring(0, 2));
			tap(board, move.substring(2));
			AppHost.runUntil(() -> !text(app, R.id.tvMoves).equals(before));
		}
	}

	static MainActivity twoHumans(AppHost host) {
		MainActivity app = host.start();
		AlertDialog options = options(app);
		// Clicking the black toggle switches black's computer player off, so both sides are played
		// by taps.
		options.findViewById(R.id.tglBlack).performClick();
		ok(options);
		waitForGame(app);
		return app;
	}

	@Test
	public void twoHumansPlayEnPassantAndCheckUntilMateWithMoveListCopy() {
		MainActivity app = twoHumans(host);
		ChessBoard board = app.findViewById(R.id.chessboard);
		// From f2 the pawn can move one or two squares, so f3 and f4 are highlighted and f5 keeps
		// its light shade.
		tap(board, "f2");
		assertEquals("selected", shade(board, "f2"));
		assertEquals("highlighted", shade(board, "f3"));
		assertEquals("highlighted", shade(board, "f4"));
		assertEquals("light", shade(board, "f5"));
		tap(board, "f4");
		AppHost.runUntil(() -> text(app, R.id.tvMoves).equals("1. f4"));

		// f5e6 is en passant after e7e5; the pawn it takes is black's first loss, counted in slot
		// 1.
		play(app, "a7a6", "f4f5", "e7e5", "f5e6");
		assertEquals("1", lost(app, R.id.viewLostBlack, R.id.tvCount1));
		// e6f7 takes black's f7 pawn with check, so e8 is drawn in the check shade.
		play(app, "a6a5", "e6f7");
		assertEquals("check", shade(board, "e8"));
		// Kxf7 takes that pawn, so white has lost one pawn and black has lost two.
		play(app, "e8f7", "g2g4");
		assertEquals("2", lost(app, R.id.viewLostBlack, R.id.tvCount1));
		assertEquals("1", lost(app, R.id.viewLostWhite, R.id.tvCount1));

		app.findViewById(R.id.btnCopyClipboard).performClick();
		// The copy holds the move list in algebraic notation with move numbers, including the
		// check sign.
		assertEquals("1. f4 a6 2. f5 e5 3. fxe6 a5 4. exf7+ Kxf7 5. g4",
				app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

		// Qd8-h4 mates the white king, so the result is white lost, the clock shows the game-over
		// text and e1 keeps the check shade.
		tap(board, "d8");
		tap(board, "h4");
		waitForDialog(result(app, ChessGameResult.WHITE_LOST));
		assertEquals(app.getString(R.string.game_over), text(app, R.id.tvTime));
		assertTrue(text(app, R.id.tvMoves), text(app, R.id.tvMoves).endsWith("5. g4 Qh4#"));
		assertEquals("check", shade(board, "e1"));
	}

	@Test
	public void promotionDialogThenQuitAndNewGameWithConfirmation() {
		MainActivity app = twoHumans(host);
		// The h pawn takes g5 and then h7, clearing its path to g8, while black's a pawn moves
		// only to pass the turn.
		play(app, "h2h4", "g7g5", "h4g5", "a7a6", "g5g6", "a6a5", "g6h7", "a5a4");
		ChessBoard board = app.findViewById(R.id.chessboard);
		tap(board, "h7");
		tap(board, "g8");
		waitForDialog(app.getString(R.string.promotion_title));
		RecyclerView pieces = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
		// Picks the fourth piece offered. The move list must then end with hxg8=N, so that entry
		// is the knight, and the taken g8 knight shows in black's slot 2 beside the two pawns in
		// slot 1.
		pieces.getChildAt(3).performClick();
		AppHost.runUntil(() -> text(app, R.id.tvMoves).endsWith("hxg8=N"));
		assertEquals("2", lost(app, R.id.viewLostBlack, R.id.tvCount1));
		assertEquals("1", lost(app, R.id.viewLostBlack, R.id.tvCount2));

		// Black is to move after hxg8=N, so quitting ends the game as black quit.
		menu(app, R.id.action_quit_game);
		waitForDialog(result(app, ChessGameResult.BLACK_QUIT));
		// Confirming a new game opens the options dialog, and confirming that starts a fresh game
		// with an empty move list and zeroed counts.
		menu(app, R.id.action_new_game);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.button_options), title(options));
		ok(options);
		AppHost.runUntil(() -> text(app, R.id.tvMoves).isEmpty());
		assertEquals("0", lost(app, R.id.viewLostBlack, R.id.tvCount1));
		assertEquals("0", lost(app, R.id.viewLostBlack, R.id.tvCount2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void piecesFollowTheBoardWhenItIsResized() {
		ChessBoard board = twoHumans(host).findViewById(R.id.chessboard);
		// Lays the board out at 450 pixels; the canvas subclass intercepts drawBitmap and records
		// where bitmaps made from white6 are drawn.
		board.layout(0, 0, 450, 450);
		List<Rect> king = new ArrayList<>();
		board.draw(new Canvas(Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				if (shadowOf(bitmap).getCreatedFromResId() == R.drawable.white6) {
					king.add(new Rect(dst));
				}
			}
		});
		// With cells of 450 / 9 = 50 pixels, e1 spans x 250 to 300 and y 350 to 400, and this must
		// be the only place white6 is drawn.
		assertEquals(Arrays.asList(new Rect(250, 350, 300, 400)), king);
	}

	@Test
	public void lostFiguresMadeInCodeCount() {
		// The view is built in code with only the application context, outside any activity
		// layout.
		LostFigures lost = new LostFigures(RuntimeEnvironment.getApplication());
		lost.add(Figures.ROOK);
		assertEquals("1", ((TextView) lost.findViewById(R.id.tvCount4)).getText().toString());
	}

	@Test
	public void theEngineAnswersAndTheTurnsClockEndsTheGame() {
		MainActivity app = host.start();
		// Confirming the default options leaves black's computer on, so the engine has to answer
		// e4 by itself.
		ok(options(app));
		waitForGame(app);
		play(app, "e2e4");
		AppHost.runUntil(() -> text(app, R.id.tvMoves).matches("1\\. e4 \\S+"));
		// Advancing the main looper 31 more seconds must then end the game on white's timeout.
		assertTrue(text(app, R.id.tvTime), text(app, R.id.tvTime).matches("00:[23]\\d"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitForDialog(result(app, ChessGameResult.WHITE_TIMEOUT));
	}

	@Test
	public void theChosenOptionsArePreselectedAtTheNextStart() {
		MainActivity app = host.start();
		AlertDialog options = options(app);
		// The white toggle goes on, the black toggle goes off, the difficulty becomes VERY_EASY
		// and the time option becomes entry 3.
		options.findViewById(R.id.tglWhite).performClick();
		options.findViewById(R.id.tglBlack).performClick();
		((Spinner) options.findViewById(R.id.spDifficulty)).setSelection(ComputerDifficulty.VERY_EASY.ordinal());
		((Spinner) options.findViewById(R.id.spTime)).setSelection(3);
		ok(options);

		// A second activity must preselect the choices confirmed in the first one.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		options = options(next);
		assertTrue(((ToggleButton) options.findViewById(R.id.tglWhite)).isChecked());
		assertFalse(((ToggleButton) options.findViewById(R.id.tglBlack)).isChecked());
		assertEquals(ComputerDifficulty.VERY_EASY.ordinal(), ((Spinner) options.findViewById(R.id.spDifficulty)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) options.findViewById(R.id.spTime)).getSelectedItemPosition());
	}
}
