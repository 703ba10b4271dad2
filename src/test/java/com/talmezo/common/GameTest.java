/*
 * Base class for the game tests. Before each test it starts a local HTTP server, resets the static
 * state of the libraries and AdModule, and clears the record of native calls. The helpers build
 * the game through Robolectric, run the main looper, wait on background work and query the
 * recorded native calls and the started activities.
 */
package com.talmezo.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.billing.util.IabHelper;
import com.talmezo.common.ads.AdNetworkHelper;
import com.talmezo.example.ExampleGameActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game as Robolectric builds it, with the stand-ins emptied and every server
 * address pointed at a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected HttpServer server;
	protected ActivityController<ExampleGameActivity> controller;
	protected ExampleGameActivity activity;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port, and url() reads the actual port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		// Static fields keep their values from test to test in one JVM, so each is set here to a
		// known value.
		Games.reset();
		Games.ACCOUNT_DISPLAY_NAME = "Example Player";
		Games.ACCOUNT_PLAYER_ID = "example_player";
		GooglePlayServicesUtil.PLAY_SERVICES_ERROR = ConnectionResult.SUCCESS;
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
		IabHelper.reset();
		AdNetworkHelper.URL_FOR_COUNTRYCODE = url("/country");
		AdNetworkHelper.URL_FOR_ADNETWORKS = url("/networks");
		KaniAdsOriginal.SERVER_URL_KANIAD = url("");
		// Resets the last-shown time that AdModule keeps statically, so an ad from an earlier test
		// does not count toward the interval.
		AdModule.lastTimeShownFullScreenAd = -1;
		ExampleGameActivity.NATIVE_CALLS.clear();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Every request to the path gets status 200 with this fixed body. HttpServer refuses a path
	 * that is already registered, so each path is served once per test.
	 */
	protected void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	protected void serve(String path, String body) {
		serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	protected ExampleGameActivity start() {
		// setup runs create, start, resume and visible, so the lifecycle calls into Common have
		// all run before the test goes on.
		controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		// Runs every task that is due on the main looper, including the game's posts to the UI
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// HTTP and other background work finish in real time, so the looper is run, the condition
		// is checked, and the thread sleeps 20 ms each round.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (condition.getAsBoolean())
				return;
		}
		// A last check after the deadline fails with "timed out" unless the condition now holds.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Exact match against a whole recorded native call.
	 */
	protected static boolean called(String line) {
		return ExampleGameActivity.NATIVE_CALLS.contains(line);
	}

	/**
	 * True when any recorded call starts with the prefix, whatever arguments follow.
	 */
	protected static boolean reported(String prefix) {
		return ExampleGameActivity.NATIVE_CALLS.stream().anyMatch(line -> line.startsWith(prefix));
	}

	/**
	 * Counts the recorded calls equal to the line, so a repeated call counts once for each time.
	 */
	protected static long count(String line) {
		return ExampleGameActivity.NATIVE_CALLS.stream().filter(line::equals).count();
	}

	protected Intent nextStarted() {
		// Takes the next activity intent the game started, or returns null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}
}
