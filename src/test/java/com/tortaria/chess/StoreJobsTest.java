/*
 * Robolectric tests for the banner and interstitial ads, the remove-ads product, the news dialog
 * and the rating question, with game dialogs driven by helpers taken from OfflineGameTest. Ads and
 * news appear from the second launch on, so most tests run a first launch through its whole
 * lifecycle before testing anything. The in-app manager's static paid flag is reset after every
 * test.
 */
package com.tortaria.chess;

import static com.tortaria.chess.OfflineGameTest.menu;
import static com.tortaria.chess.OfflineGameTest.ok;
import static com.tortaria.chess.OfflineGameTest.options;
import static com.tortaria.chess.OfflineGameTest.result;
import static com.tortaria.chess.OfflineGameTest.text;
import static com.tortaria.chess.OfflineGameTest.title;
import static com.tortaria.chess.OfflineGameTest.waitForDialog;
import static com.tortaria.chess.OfflineGameTest.waitForGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.torvivex.iab.GoogleInAppManager;
import de.torvivex.rating.Rating;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Ads, the remove-ads purchase, news and rating. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	@Rule
	public final AppHost host = new AppHost();

	@After
	public void unpaid() {
		// paid is static, so a purchase set in one test would otherwise remove the ads in the
		// tests after it.
		GoogleInAppManager.paid = false;
	}

	MainActivity secondStart() {
		// One full launch and teardown counts as the first start, so the returned activity is the
		// second.
		host.launch().pause().stop().destroy();
		return host.launch().get();
	}

	static ViewGroup banner(MainActivity app) {
		return app.findViewById(R.id.rlAds);
	}

	/** The placeholder interstitial: a plain dialog reading "Ad". */
	static boolean interstitialShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The interstitial is a plain Dialog, not an AlertDialog, whose first content child is a
		// TextView ending in "Ad".
		return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog)
				&& ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().endsWith("Ad");
	}

	static View removeAdsRow(MainActivity app) {
		// Switches straight to page 4 and waits until the product list has laid out a row.
		app.onNavigationSelected(4, false);
		RecyclerView list = app.fragments.get(4).getView().findViewById(R.id.recyclerView);
		AppHost.runUntil(() -> list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	@Test
	public void adsShowFromTheSecondStartAndNotDuringAGame() {
		ActivityController<MainActivity> first = host.launch();
		// On the first launch the banner is empty and changing pages shows no interstitial.
		assertEquals(0, banner(first.get()).getChildCount());
		first.get().onNavigationSelected(3, false);
		assertNull(ShadowDialog.getLatestDialog());
		first.pause().stop().destroy();

		MainActivity app = host.launch().get();
		assertEquals(1, banner(app).getChildCount());
		app.onNavigationSelected(3, false);
		assertTrue(interstitialShown());
		ShadowDialog.getLatestDialog().dismiss();

		// Rating first keeps the rating question, which an unrated user gets after a result, from
		// covering the interstitial at the end.
		new Rating(Constants.market).rate(app);
		ok(options(app));
		waitForGame(app);
		app.onNavigationSelected(2, false);
		// Leaving a running game asks quit_game first; the negative button keeps the game going
		// and shows no ad.
		assertEquals(app.getString(R.string.quit_game), title(ShadowDialog.getLatestDialog()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		menu(app, R.id.action_quit_game);
		waitForDialog(result(app, ChessGameResult.WHITE_QUIT));
		ok(ShadowDialog.getLatestDialog());
		// After the result dialog is confirmed, the interstitial follows.
		assertTrue(interstitialShown());
	}

	@Test
	public void theRemoveAdsProductIsListedAndTappingItLeavesItUnpaid() {
		MainActivity app = secondStart();
		View row = removeAdsRow(app);
		assertEquals("Remove ads", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		// Only requires the price to contain a digit.
		assertTrue(((TextView) row.findViewById(R.id.tvPrice)).getText().toString().matches(".*\\d.*"));
		row.findViewById(R.id.rlRoot).performClick();
		assertEquals(1, banner(app).getChildCount());
		// Without payment the banner stays and the purchased mark remains INVISIBLE.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.ivPurchased).getVisibility());
	}

	@Test
	public void aPaidPurchaseWouldTakeTheBannerDown() {
		MainActivity app = secondStart();
		View row = removeAdsRow(app);
		// Setting the flag before the tap makes the purchase succeed, which empties the banner.
		GoogleInAppManager.paid = true;
		row.findViewById(R.id.rlRoot).performClick();
		assertEquals(0, banner(app).getChildCount());
	}

	@Test
	public void aNewsItemIsOfferedOnceAndOpensItsLink() throws Exception {
		List<String> news = Files.readAllLines(Paths.get("stubs/news.txt"));
		host.launch().pause().stop().destroy();
		ActivityController<MainActivity> second = host.launch();
		waitForDialog(news.get(1));
		ok(ShadowDialog.getLatestDialog());
		Intent opened = shadowOf(second.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(news.get(5)), opened.getData());
		second.pause().stop().destroy();
		// The reset ensures the check below sees only dialogs from the third launch.
		ShadowDialog.reset();

		host.launch();
		long end = System.currentTimeMillis() + 3000;
		// Lets three seconds of wall time pass on the third launch, giving the news dialog time to
		// appear again if it were going to.
		AppHost.runUntil(() -> System.currentTimeMillis() > end);
		assertFalse(ShadowDialog.getLatestDialog() != null && news.get(1).equals(title(ShadowDialog.getLatestDialog())));
	}

	/** Starts an offline game, quits it from the menu and confirms the result. */
	static void quitAGame(MainActivity app) {
		ok(options(app));
		waitForGame(app);
		menu(app, R.id.action_quit_game);
		waitForDialog(result(app, ChessGameResult.WHITE_QUIT));
		ok(ShadowDialog.getLatestDialog());
	}

	@Test
	public void afterAResultTheUnratedUserIsAskedOnce() {
		MainActivity app = host.start();
		quitAGame(app);
		waitForDialog(app.getString(R.string.rate_title));
		ok(ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.store_not_found, "market://details?id=" + app.getPackageName()), ShadowToast.getTextOfLatestToast());
		quitAGame(app);
		// The second result shows only the result dialog, so the question is asked once.
		assertEquals(result(app, ChessGameResult.WHITE_QUIT), title(ShadowDialog.getLatestDialog()));
	}
}
