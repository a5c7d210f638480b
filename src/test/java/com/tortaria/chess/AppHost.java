package com.tortaria.chess;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * What the app's tests share: the stand-in server on the port R.string.requestUrl names (a rule,
 * fresh for each test), and the app started as Launcher starts it; every app started is closed after
 * the test, so that no polling outlives it.
 */
public class AppHost extends ExternalResource {

	private GameServer server;
	private final List<ActivityController<MainActivity>> apps = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		server = GameServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.requestUrl)).getPort());
	}

	@Override
	protected void after() {
		try {
			for (ActivityController<MainActivity> app : apps) {
				Lifecycle.State state = app.get().getLifecycle().getCurrentState();
				if (state == Lifecycle.State.RESUMED) {
					app.pause();
				}
				if (state.isAtLeast(Lifecycle.State.STARTED)) {
					app.stop();
				}
				if (state != Lifecycle.State.DESTROYED) {
					app.destroy();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Creates and resumes MainActivity, with no network yet. */
	public ActivityController<MainActivity> open() {
		apps.add(Robolectric.buildActivity(MainActivity.class).setup());
		return apps.get(apps.size() - 1);
	}

	/** Opens the app, brings the network up and waits until the user is loaded. */
	public ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> app = open();
		Launcher.networkUp(app.get());
		runUntil(() -> app.get().getCurrentUser() != null && app.get().getCurrentUser().name() != null);
		return app;
	}

	public MainActivity start() {
		return launch().get();
	}

	/** Runs the main looper in real time until the condition holds; fails after ten seconds. */
	public static void runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
