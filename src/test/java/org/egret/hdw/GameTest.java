/*
 * Base for the MainActivity tests. Each test launches the activity under Robolectric with its init
 * URL pointed at a MockWebServer, drives the game side through the engine's callFromGame, and
 * reads what was sent back. Work on the main looper only runs when a helper idles the looper, so
 * the helpers idle after every action.
 */
package org.egret.hdw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ProgressBar;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** MainActivity as Robolectric creates it, against a local pack/init server, the game's side through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected final MockWebServer server = new MockWebServer();
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected EgretNativeAndroid engine;

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/** Launches MainActivity with initApiUrl at the local server, which gives these answers in turn. */
	protected void launch(MockResponse... answers) {
		launchAt(server.url("/pack/init/").toString(), answers);
	}

	protected void launchAt(String initUrl, MockResponse... answers) {
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		// Set between creating the instance and setup, so onCreate already uses the local server.
		ReflectionHelpers.setField(activity, "initApiUrl", initUrl);
		controller.setup();
		// the server answers once the window is up: a download thread's View.post before that can be lost
		for (MockResponse answer : answers) {
			server.enqueue(answer);
		}
		engine = ReflectionHelpers.getField(activity, "nativeAndroid");
	}

	protected String gameUrl() {
		return server.url("/game/index.html").toString();
	}

	/** The init server's answer; data holds the given members. */
	protected MockResponse initAnswer(String url, String data) {
		// url is pasted in unescaped, so it must not contain quotes. Empty data gives a data
		// object with no zipConfig.
		return new MockResponse().setBody("{\"url\":\"" + url + "\",\"status\":\"1\",\"data\":{" + data + "}}");
	}

	/** Launches with an answer that has no zipConfig and waits for the engine to start. */
	protected void launchGame() {
		launch(initAnswer(gameUrl(), ""));
		waitFor(() -> engine.url != null);
	}

	protected void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
		// before the condition is asserted one last time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The game calls J2N; returns the last N2J answer, if any. */
	protected JSONObject j2n(String event, String data) throws Exception {
		// data is inserted as raw JSON, so callers pass an object literal such as {} rather than a
		// quoted string.
		engine.callFromGame("J2N", "{\"event\":\"" + event + "\",\"data\":" + data + "}");
		shadowOf(Looper.getMainLooper()).idle();
		return lastN2J();
	}

	protected JSONObject lastN2J() throws Exception {
		List<String> sent = engine.sent.get("N2J");
		// sent maps each channel name to its messages in order; it gives null when nothing has
		// ever gone out on N2J.
		return sent == null ? null : new JSONObject(sent.get(sent.size() - 1));
	}

	protected int progress() {
		return ((ProgressBar) activity.findViewById(R.id.id_loading_progress)).getProgress();
	}

	protected void clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling lets any work the click posted to the main looper finish before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
