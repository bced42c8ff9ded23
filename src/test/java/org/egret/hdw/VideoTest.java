package org.egret.hdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;

import org.egret.hdw.activity.HdwMediaPlayerActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

public class VideoTest extends GameTest {
	/**
	 * A path under /resource is answered as ready without any download and is played with type 0
	 * and no file path.
	 */
	private static final String BUNDLED = "{\"path\":\"/resource/dy/video/guide.mp4\"}";
	/**
	 * Fetched as downloadUrl plus this path, so from /cdn/video/guide.mp4, and saved as
	 * mp4/guide_tw.mp4 in the files directory.
	 */
	private static final String DOWNLOADED = "{\"path\":\"/video/guide.mp4\"}";

	@Before
	public void startGame() {
		launchGame();
		// Downloads go to this private field plus the video path, so pointing it at the mock
		// server serves them from the responses each test enqueues.
		ReflectionHelpers.setField(activity, "downloadUrl", server.url("/cdn").toString());
	}

	@Test
	public void loadVideoAnswersWhetherARewardedVideoIsReady() throws Exception {
		JSONObject data = j2n("loadVideo", "{}").getJSONObject("data");
		assertEquals(0, data.getInt("status"));
		assertEquals(1001, data.getInt("errCode"));
		assertEquals(1001, data.getInt("originCode"));
		IronSource.setVideoReadyForTest();
		assertEquals(1, j2n("loadVideo", "{}").getJSONObject("data").getInt("status"));
	}

	@Test
	public void playVideoAnswersOneWhenTheAdOpens() throws Exception {
		JSONObject data = j2n("playVideo", "{\"tag\":\"reward\"}").getJSONObject("data");
		assertEquals(0, data.getInt("status"));
		assertEquals(1001, data.getInt("errCode"));
		IronSource.setVideoReadyForTest();
		assertEquals(1, j2n("playVideo", "{\"tag\":\"reward\"}").getJSONObject("data").getInt("status"));
	}

	@Test
	public void bundledVideoIsReadyAtOnceAndItsPlayerResultAnswers() throws Exception {
		assertEquals(1, j2n("jqLoadGameVideo", BUNDLED).getJSONObject("data").getInt("status"));
		assertEquals(0, playGameVideo().intent.getIntExtra("type", -1));
		// Each playGameVideo call starts the player again, and receiveResult hands that player's
		// result back to the activity.
		shadowOf(activity).receiveResult(playGameVideo().intent, Activity.RESULT_OK, null);
		// The answer is read only after the main looper idles, which runs whatever the app posted
		// there on receiving the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lastN2J().getJSONObject("data").getInt("status"));
		shadowOf(activity).receiveResult(playGameVideo().intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lastN2J().getJSONObject("data").getInt("status"));
	}

	@Test
	public void downloadedVideoIsSavedOncePerLengthAndPlayedFromItsFile() throws Exception {
		// Registers 1000 free and available blocks for the data directory so the app's space check
		// passes; the failure test shows that without this, even a 10-byte body is refused.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		server.enqueue(new MockResponse().setBody("0123456789"));
		server.enqueue(new MockResponse().setBody("0123456789"));
		// Each load fetches again: the first two bodies are 10 bytes, and this 3-byte body
		// replaces the saved file, so a body of a different length is saved anew.
		server.enqueue(new MockResponse().setBody("new"));
		assertEquals(1, loadGameVideo().getInt("status"));
		File saved = new File(activity.getFilesDir(), "mp4/guide_tw.mp4");
		assertEquals(10, saved.length());
		assertEquals(1, loadGameVideo().getInt("status"));
		assertEquals(10, saved.length());
		assertEquals(1, loadGameVideo().getInt("status"));
		assertEquals(3, saved.length());
		// Skips the first request; the second shows the fetch path is the /cdn base plus the video
		// path.
		server.takeRequest();
		assertEquals("/cdn/video/guide.mp4", server.takeRequest().getPath());
		// A downloaded video plays with type 1 and the saved file's absolute path.
		Intent player = playGameVideo().intent;
		assertEquals(1, player.getIntExtra("type", -1));
		assertEquals(saved.getAbsolutePath(), player.getStringExtra("filePath"));

		// Destroys the activity and launches again, so the check below covers a fresh activity
		// that still plays from the same saved file.
		controller.pause().stop().destroy();
		startGame();
		// A load after the restart still makes a request, so a response is queued for it.
		server.enqueue(new MockResponse().setBody("new"));
		assertEquals(1, loadGameVideo().getInt("status"));
		assertEquals(saved.getAbsolutePath(), playGameVideo().intent.getStringExtra("filePath"));
	}

	@Test
	public void videoDownloadFailsWhenTheServerFailsOrSpaceLacks() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
		assertEquals(0, loadGameVideo().getInt("status"));
		// After a failed download the play intent carries type 0, as for a bundled video, rather
		// than a file path.
		assertEquals(0, playGameVideo().intent.getIntExtra("type", -1));
		// A second load after a failure makes a new request, which fails again.
		server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
		assertEquals(0, loadGameVideo().getInt("status"));
		// With the stats reset, the data directory has no registered space, so a good 10-byte
		// response still answers status 0.
		ShadowStatFs.reset();
		server.enqueue(new MockResponse().setBody("0123456789"));
		assertEquals(0, loadGameVideo().getInt("status"));
	}

	@Test
	public void playerScreenResultIsOkWhenTheVideoEndsCanceledOnError() {
		// Gives every source a 1000 ms duration and no preparation delay, so idling 2 seconds
		// plays it to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This first screen has no type or filePath extras and still finishes with RESULT_OK once
		// playback ends.
		Intent intent = new Intent(activity, HdwMediaPlayerActivity.class);
		HdwMediaPlayerActivity screen = Robolectric.buildActivity(HdwMediaPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		intent.putExtra("type", 1).putExtra("filePath", "/data/video.mp4");
		screen = Robolectric.buildActivity(HdwMediaPlayerActivity.class, intent).setup().get();
		// Reads the screen's private player so its error listener can be fired directly.
		MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	/** jqLoadGameVideo of a downloaded path; returns the data of its answer. */
	private JSONObject loadGameVideo() throws Exception {
		// Counts the answers already sent so the wait below ends only on a new one, since the
		// answer to a download arrives later rather than during the call.
		int answers = engine.sent.get("N2J") == null ? 0 : engine.sent.get("N2J").size();
		engine.callFromGame("J2N", "{\"event\":\"jqLoadGameVideo\",\"data\":" + DOWNLOADED + "}");
		waitFor(() -> engine.sent.get("N2J") != null && engine.sent.get("N2J").size() > answers);
		return lastN2J().getJSONObject("data");
	}

	/**
	 * Sends jqPlayGameVideo and returns the activity the app started for result, failing unless it
	 * used request code 100.
	 */
	private ShadowActivity.IntentForResult playGameVideo() throws Exception {
		j2n("jqPlayGameVideo", "{}");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return started;
	}
}
