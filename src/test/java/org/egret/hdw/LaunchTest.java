/*
 * Tests MainActivity's start-up: the init request and the choice between a saved and a new zip
 * pack. It covers downloading from the CDN list until a response's x-cos-meta-md5 header matches
 * the body, unpacking into the game folder, and starting the engine with or without the unpacked
 * files as preloadPath. Also covers the reload, low-storage and repair dialogs, jqClearResCache,
 * engine errors, lifecycle and the back button. Responses are served in request order, so each
 * answer list is the exact sequence the activity is expected to ask for.
 */
package org.egret.hdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

import org.egret.hdw.view.HdwFileDialogView;
import org.egret.hdw.view.HdwLoadingDialogView;
import org.egret.hdw.view.HdwRepairDialogView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class LaunchTest extends GameTest {
	private final byte[] zip = zip("index.html", "js/main.js");

	/** Also the README's start: prints what the screen shows and the url the engine was asked to start. */
	@Test
	public void launchShowsLoadingAsksInitServerAndStartsTheAnsweredUrl() throws Exception {
		launchGame();
		HttpUrl request = server.takeRequest().getRequestUrl();
		assertEquals("android", request.queryParameter("platform"));
		assertTrue(request.queryParameter("equipmentInfo").contains("\"os\":\"android\""));
		ImageView image = activity.findViewById(R.id.id_loading_image);
		assertNotNull(image.getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_loading_lin).getVisibility());
		assertEquals(gameUrl(), engine.url);
		assertSame(activity.findViewById(R.id.content), engine.getRootFrameLayout().getParent());
		System.out.println("Screen: loading picture " + (image.getDrawable() != null ? "shown" : "missing")
				+ ", progress " + ((TextView) activity.findViewById(R.id.id_loading_text)).getText()
				+ ", repair button " + (activity.findViewById(R.id.id_repair).isShown() ? "shown" : "hidden")
				+ ", game view " + (engine.getRootFrameLayout().isShown() ? "shown" : "hidden until closeLoading")
				+ "\nEngine asked to start: " + engine.url);
	}

	@Test
	public void sameZipPackUrlAsSavedStartsWithoutDownload() {
		// The saved zipurl equals the answer's zipPackUrl, so nothing is downloaded: there is one
		// request, the init one, and the bar stops at 10.
		RuntimeEnvironment.getApplication().getSharedPreferences("zipurl", Context.MODE_PRIVATE).edit().putString("zipurl", "v1/game.zip").commit();
		launch(initAnswer(gameUrl(), zipConfig("v1/game.zip", "/cdn/")));
		waitFor(() -> engine.url != null);
		assertEquals(10, progress());
		assertEquals(1, server.getRequestCount());
		// preloadPath is the files directory with a trailing slash, both here and after a fresh
		// unpack.
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", engine.config.preloadPath);
	}

	@Test
	public void newZipPackIsTakenFromTheCdnWhoseMd5MatchesAndUnpacked() throws Exception {
		// The first CDN's header does not match the zip's digest, so the second CDN must be tried.
		// Requests go init, /cdn1/, /cdn2/, in that order.
		launchDownload(cdn("0123456789abcdef0123456789abcdef"), cdn(md5(zip)));
		waitFor(() -> engine.url != null);
		assertEquals("v2/game.zip", activity.getSharedPreferences("zipurl", Context.MODE_PRIVATE).getString("zipurl", ""));
		server.takeRequest();
		assertEquals("/cdn1/v2/game.zip", server.takeRequest().getPath());
		assertEquals("/cdn2/v2/game.zip", server.takeRequest().getPath());
		File folder = gameFolder();
		assertTrue(new File(folder, "index.html").isFile());
		assertTrue(new File(folder, "js/main.js").isFile());
		// The downloaded archive is deleted once its entries are unpacked.
		assertFalse(new File(folder, "game.zip").exists());
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", engine.config.preloadPath);
		assertEquals(45, progress());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_repair).getVisibility());
	}

	@Test
	public void noGoodCdnStartsTheGameAllTheSameAndLeavesThePackToFetchNextTime() {
		// Neither response carries an md5 header, so no pack is used. The game starts with no
		// preloadPath, and zipurl stays empty so the next launch tries again.
		launchDownload(cdn(null), cdn(null));
		waitFor(() -> engine.url != null);
		assertNull(engine.config.preloadPath);
		assertEquals("", activity.getSharedPreferences("zipurl", Context.MODE_PRIVATE).getString("zipurl", ""));
	}

	@Test
	public void zipLeftPartlyDownloadedIsReplacedByTheNewDownload() throws Exception {
		// A two-byte game.zip left from an earlier run must neither block nor spoil the new
		// download.
		assertTrue(gameFolder().mkdirs());
		Files.write(new File(gameFolder(), "game.zip").toPath(), "PK".getBytes());
		launchDownload(cdn(md5(zip)), cdn(null));
		waitFor(() -> engine.url != null);
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", engine.config.preloadPath);
	}

	@Test
	public void repairDuringTheDownloadStopsItAndTheGameStartsOnceFromTheNewOne() throws Exception {
		// The second CDN is throttled to 16 bytes a second so the repair arrives mid-download. The
		// third, matching answer serves the download that follows.
		launchDownload(cdn("0123456789abcdef0123456789abcdef"), cdn(md5(zip)).throttleBody(16, 1, TimeUnit.SECONDS), cdn(md5(zip)));
		// Waits until the init request and both CDN requests have arrived.
		for (int i = 0; i < 3; i++) {
			server.takeRequest();
		}
		waitFor(() -> activity.findViewById(R.id.id_repair).isShown());
		activity.findViewById(R.id.id_repair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> engine.url != null && engine.config.preloadPath != null);
		// Gives a stopped download time to start the game late, which would add a second game
		// view.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// the loading picture, progress and repair button, and one game view
		assertEquals(4, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
		// The init request, the two CDN requests, and exactly one download after the repair.
		assertEquals(4, server.getRequestCount());
	}

	@Test
	public void zipEntryWithParentPathWritesNothingOutsideTheFolderAndTheGameStartsUnpacked() throws Exception {
		// An entry named ../../evil.txt with a matching digest. Unpacking must not escape the
		// folder, and the pack is then not used, so preloadPath stays null.
		byte[] evil = zip("../../evil.txt");
		launchDownload(new MockResponse().setBody(new Buffer().write(evil)).addHeader("x-cos-meta-md5", md5(evil)));
		waitFor(() -> engine.url != null);
		assertFalse(new File(gameFolder(), "../../evil.txt").exists());
		assertNull(engine.config.preloadPath);
	}

	@Test
	public void unreachableInitServerShowsReloadDialogWhoseOkAsksAgain() throws Exception {
		// Started and shut down at once, giving a URL where nothing listens.
		MockWebServer down = new MockWebServer();
		down.start();
		down.shutdown();
		launchAt(down.url("/pack/init/").toString(), initAnswer(gameUrl(), ""));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HdwLoadingDialogView);
		// Pointed at the live server before OK, so the retry reaches the queued answer.
		ReflectionHelpers.setField(activity, "initApiUrl", server.url("/pack/init/").toString());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> gameUrl().equals(engine.url));
	}

	@Test
	public void initServerErrorStatusOrAnswerWithoutItsFieldsShowsReloadDialog() {
		// A 500, then a body without url and status, then a good answer. The first two each raise
		// a reload dialog, and each OK asks again.
		launch(new MockResponse().setResponseCode(500), new MockResponse().setBody("{}"), initAnswer(gameUrl(), ""));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HdwLoadingDialogView);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> gameUrl().equals(engine.url));
	}

	@Test
	public void lessFreeSpaceThanTheDownloadShowsLowStorageDialog() {
		// Uses launch, not launchDownload, so no free-space stats are registered and the download
		// looks larger than the free space; the engine never starts.
		launch(initAnswer(gameUrl(), zipConfig("v2/game.zip", "/cdn1/")), cdn(md5(zip)));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HdwFileDialogView);
		assertNull(engine.url);
	}

	@Test
	public void repairOkClearsTheGameAndDownloadsAgainCancelResumes() throws Exception {
		launchDownload(cdn(md5(zip)), cdn(md5(zip)));
		waitFor(() -> engine.url != null);
		activity.findViewById(R.id.id_repair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HdwRepairDialogView);
		// The repair dialog pauses the engine while it is open; cancel resumes the same game.
		assertTrue(engine.paused);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(engine.paused);
		assertEquals(gameUrl(), engine.url);

		View game = engine.getRootFrameLayout();
		// A file that only the repair's clearing can remove.
		File stray = new File(gameFolder(), "js/stray.js");
		assertTrue(stray.createNewFile());
		activity.findViewById(R.id.id_repair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> progress() == 50);
		assertFalse(stray.exists());
		assertNull(game.getParent());
		assertEquals(gameUrl(), engine.url);
		// The init request plus two downloads: the repair fetched the pack again.
		assertEquals(3, server.getRequestCount());
	}

	@Test
	public void jqClearResCacheOkAnswersOneAndDownloadsAgainCancelAnswersZero() throws Exception {
		launchDownload(cdn(md5(zip)), cdn(md5(zip)));
		waitFor(() -> engine.url != null);
		// Cancel answers 0 to the game. OK answers 1 and then clears the game and downloads it
		// again, as the repair button does.
		j2n("jqClearResCache", "{}");
		assertTrue(ShadowDialog.getLatestDialog() instanceof HdwRepairDialogView);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, lastN2J().getJSONObject("data").getInt("status"));

		View game = engine.getRootFrameLayout();
		j2n("jqClearResCache", "{}");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lastN2J().getJSONObject("data").getInt("status"));
		waitFor(() -> progress() == 40);
		assertNull(game.getParent());
		assertEquals(gameUrl(), engine.url);
		// The init request, the first download and the one after clearing.
		assertEquals(3, server.getRequestCount());
	}

	@Test
	public void engineThatCannotStartTheUrlShowsReloadDialog() {
		// The engine refuses to start not-a-url, and this must appear as the reload dialog.
		launch(initAnswer("not-a-url", ""));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HdwLoadingDialogView);
	}

	@Test
	public void engineErrorsShowReloadDialogStatesOnlyLog() {
		launchGame();
		// Each of the three error kinds must add exactly one reload dialog.
		for (String error : new String[]{"start", "load", "stopRunning"}) {
			int shown = ShadowDialog.getShownDialogs().size();
			engine.callFromGame("@onError", "{\"error\":\"" + error + "\"}");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertTrue(ShadowDialog.getLatestDialog() instanceof HdwLoadingDialogView);
		}
		int shown = ShadowDialog.getShownDialogs().size();
		// State changes and log lines must add no dialog.
		engine.callFromGame("@onState", "{\"state\":\"running\"}");
		engine.callFromGame("LOG", "loaded");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pauseAndResumeReachEngineAndAdSdkDestroyExitsTheGame() {
		launchGame();
		controller.pause();
		assertTrue(engine.paused);
		assertTrue(IronSource.paused);
		controller.resume();
		assertFalse(engine.paused);
		assertFalse(IronSource.paused);
		// After destroy the engine has no URL, which shows the game was exited.
		controller.pause().stop().destroy();
		assertNull(engine.url);
	}

	@Test
	public void backButtonTellsTheGame() throws Exception {
		launchGame();
		activity.onBackPressed();
		// The back button is forwarded as an onEvent message with the event btnBack and an empty
		// err.
		assertEquals("{\"event\":\"onEvent\",\"data\":{\"event\":\"btnBack\"},\"err\":\"\"}", lastN2J().toString());
	}

	private void launchDownload(MockResponse... cdns) {
		// Registers 1000 total, free and available blocks for the data directory, enough room for
		// the zip, unlike the unregistered case in
		// lessFreeSpaceThanTheDownloadShowsLowStorageDialog.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		MockResponse[] answers = new MockResponse[cdns.length + 1];
		// The init answer always comes first, then the given CDN answers in order.
		answers[0] = initAnswer(gameUrl(), zipConfig("v2/game.zip", "/cdn1/", "/cdn2/"));
		System.arraycopy(cdns, 0, answers, 1, cdns.length);
		launch(answers);
	}

	private String zipConfig(String zipPackUrl, String... cdnPaths) {
		StringBuilder cdnList = new StringBuilder();
		for (String path : cdnPaths) {
			// Builds the quoted, comma-separated cdnList from local server URLs; for /cdn1/ and
			// /cdn2/ that is two quoted URLs joined by one comma.
			cdnList.append(cdnList.length() == 0 ? "" : ",").append('"').append(server.url(path)).append('"');
		}
		return "\"zipConfig\":{\"cdnList\":[" + cdnList + "],\"zipPackUrl\":\"" + zipPackUrl + "\"}";
	}

	private MockResponse cdn(String md5) {
		MockResponse response = new MockResponse().setBody(new Buffer().write(zip));
		// Without an md5 the header is left out entirely, and the activity then does not use the
		// pack.
		return md5 == null ? response : response.addHeader("x-cos-meta-md5", md5);
	}

	private File gameFolder() {
		HttpUrl url = server.url("/");
		// Mirrors where the activity stores the game for this server's host and port.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "http/" + url.host() + "#0A" + url.port() + "/game/");
	}

	private static byte[] zip(String... names) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, so every unpacked file is non-empty.
				out.write(name.getBytes());
			}
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String md5(byte[] data) {
		try {
			// %032x restores the leading zeros that BigInteger drops. A digest starting with the
			// byte 0x0f prints as 0f..., 32 hex digits in all.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
