/*
 * Exercises each J2N bridge event the game can send once the game has launched. Each test checks
 * the N2J answer and the visible effect on the activity, GDSDK state, dialogs, toasts, the
 * clipboard or started intents. Every test starts from launchGame, so the engine already runs the
 * answered game URL and the loading views are in their launch state.
 */
package org.egret.hdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.gd.sdk.GDSDK;

import org.egret.hdw.activity.HdwWebViewActivity;
import org.egret.hdw.view.HdwLoadingDialogView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

public class BridgeTest extends GameTest {
	@Before
	public void startGame() {
		launchGame();
	}

	@Test
	public void initAnswersUrlAndStatus() throws Exception {
		JSONObject data = j2n("init", "{}").getJSONObject("data");
		assertEquals(gameUrl(), data.getString("url"));
		assertEquals("1", data.getString("status"));
	}

	@Test
	public void loginAnswersTheSdkUserAndHidesRepair() throws Exception {
		// Made visible first, so the GONE checked afterwards can only come from login hiding it.
		activity.findViewById(R.id.id_repair).setVisibility(View.VISIBLE);
		JSONObject data = j2n("login", "{}").getJSONObject("data");
		assertEquals(GDSDK.user.getSessionId(), data.getString("sessionid"));
		assertEquals(GDSDK.user.getToken(), data.getString("token"));
		assertEquals(1, data.getInt("status"));
		assertEquals(View.GONE, activity.findViewById(R.id.id_repair).getVisibility());
	}

	@Test
	public void checkServerKeepsTheServerForWebPages() throws Exception {
		assertEquals(1, j2n("checkServer", "{\"serverCode\":\"s7\"}").getJSONObject("data").getInt("status"));
		// The server chosen by checkServer must reappear in the pData of pages opened later. pData
		// is taken after its 6-character name, Base64-decoded and then searched.
		j2n("openUrl", "{\"url\":\"https://help.example/cs?\"}");
		String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
		String pData = new String(Base64.decode(url.substring(url.indexOf("pData=") + 6), Base64.DEFAULT));
		assertTrue(pData, pData.contains("&servercode=s7&servername=Server s7&"));
	}

	@Test
	public void roleCreateAndSelectionReachTheSdkAndEcho() throws Exception {
		JSONObject answer = j2n("roleCreate", "{\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
		// GDSDK.role holds the arguments of the last role call: id and name on creation, plus the
		// level on selection.
		assertEquals(Arrays.asList("r1", "Ann"), GDSDK.role);
		assertEquals("roleCreate", answer.getString("event"));
		assertEquals("Ann", answer.getJSONObject("data").getString("roleName"));
		answer = j2n("roleSelection", "{\"roleId\":\"r2\",\"roleName\":\"Bob\",\"roleLevel\":\"3\"}");
		assertEquals(Arrays.asList("r2", "Bob", "3"), GDSDK.role);
		assertEquals("roleSelection", answer.getString("event"));
	}

	@Test
	public void payAnswersTheSdkResultWithAToast() throws Exception {
		String pay = "{\"proItemId\":\"p1\",\"ext\":\"x\"}";
		// Before setPaidForTest the payment fails with status 0 and the failure toast. After it
		// the status is 1, with a toast naming the 60 points paid.
		assertEquals(0, j2n("pay", pay).getJSONObject("data").getInt("status"));
		assertEquals("支付失敗", ShadowToast.getTextOfLatestToast());
		GDSDK.setPaidForTest(60);
		assertEquals(1, j2n("pay", pay).getJSONObject("data").getInt("status"));
		assertEquals("支付點數：60", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterUserCenterLogoutReloadsTheGame() throws Exception {
		View game = engine.getRootFrameLayout();
		assertEquals("enterUserCenter", j2n("enterUserCenter", "{}").getString("event"));
		// A detached game view and the bar back at 5 show that the game was reloaded from scratch,
		// not just resumed.
		assertNull(game.getParent());
		assertEquals(gameUrl(), engine.url);
		assertEquals(5, progress());
	}

	@Test
	public void scoreIsEchoedWhenTheReviewFinishes() throws Exception {
		// The answer echoes the event name; the data sent is not checked in the answer.
		assertEquals("score", j2n("score", "{\"a\":1}").getString("event"));
	}

	@Test
	public void showConversationShowsCustomerService() throws Exception {
		assertEquals("showConversation", j2n("showConversation", "{}").getString("event"));
		// The customer-service dialog must be on screen with that title; echoing the event alone
		// does not pass.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Customer service", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void inviteSharesTheSdkLinkOnlyWhenSignedIn() throws Exception {
		String invite = "{\"inviteEventKey\":\"k9\",\"inviteEventData\":{\"a\":1}}";
		// Signed out, invite answers 0 and starts nothing. After login it answers 1, and the
		// shared text carries the event key.
		assertEquals(0, j2n("invite", invite).getJSONObject("data").getInt("status"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		j2n("login", "{}");
		assertEquals(1, j2n("invite", invite).getJSONObject("data").getInt("status"));
		assertTrue(sharedText().contains("key=k9"));
	}

	@Test
	public void reportActivitiesAnswersTheRewardResult() throws Exception {
		// The same signed-in rule as invite: 0 before login, 1 after.
		assertEquals(0, j2n("reportActivities", "{}").getJSONObject("data").getInt("status"));
		j2n("login", "{}");
		assertEquals(1, j2n("reportActivities", "{}").getJSONObject("data").getInt("status"));
	}

	@Test
	public void shareOpensTheChooserWithTheLink() throws Exception {
		assertEquals(1, j2n("share", "{\"link\":\"https://l.example/x\"}").getJSONObject("data").getInt("status"));
		assertEquals("https://l.example/x", sharedText());
	}

	@Test
	public void setClipboardDataFillsTheClipboard() throws Exception {
		// Status 1 alone is not trusted; the clipboard is read back.
		assertEquals(1, j2n("setClipboardData", "{\"content\":\"code-42\"}").getJSONObject("data").getInt("status"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pointReportGivesTheSdkTheEventAndItsData() throws Exception {
		j2n("pointReport", "{\"event\":\"level_up\",\"eventData\":{\"level\":5}}");
		// The last recorded event holds the name, and under af_key the eventData object written
		// back out as text.
		Map.Entry<String, Map<String, Object>> event = GDSDK.events.get(GDSDK.events.size() - 1);
		assertEquals("level_up", event.getKey());
		assertEquals("{\"level\":5}", event.getValue().get("af_key").toString());
	}

	@Test
	public void closeLoadingShowsTheGame() throws Exception {
		// The game view stays INVISIBLE behind the loading screen until the game sends
		// closeLoading.
		assertEquals(View.INVISIBLE, engine.getRootFrameLayout().getVisibility());
		assertEquals("closeLoading", j2n("closeLoading", "{}").getString("event"));
		assertEquals(View.VISIBLE, engine.getRootFrameLayout().getVisibility());
	}

	@Test
	public void runProgressMovesTheBarAndReportsOverHalfOnce() throws Exception {
		// 25 of 30 is over half and 0 of 10 is not, so exactly one loading_overhalf event is
		// expected. The bar reads 65 after both reports.
		j2n("runProgress", "{\"total\":\"30\",\"cur\":\"25\"}");
		j2n("runProgress", "{\"total\":\"10\",\"cur\":\"0\"}");
		assertEquals(65, progress());
		assertEquals(1, GDSDK.events.stream().filter(e -> e.getKey().startsWith("loading_overhalf")).count());
	}

	@Test
	public void doJsReadyAnswersAppDeviceAndEngineFacts() throws Exception {
		JSONObject data = j2n("doJsReady", "{}").getJSONObject("data");
		assertEquals("1.0.0", data.getString("appVersion"));
		assertEquals("stand-in", data.getString("egretNTVersion"));
		assertEquals(9, data.getJSONArray("functionParameters").length());
		// equipmentInfo arrives as a JSON string inside the answer and is parsed again to reach
		// os.
		assertEquals("android", new JSONObject(data.getString("equipmentInfo")).getString("os"));
		// releaseDate must be eight digits, a dot and two digits.
		assertTrue(data.getString("releaseDate").matches("\\d{8}\\.\\d{2}"));
	}

	@Test
	public void openUrlShowsExternalInTheBrowserElseInTheWebView() throws Exception {
		// With external set to true the URL goes to a plain ACTION_VIEW intent. Without it the URL
		// goes to HdwWebViewActivity, which is then built from that intent to read back what its
		// WebView loaded.
		assertEquals("openUrl", j2n("openUrl", "{\"url\":\"https://news.example/\",\"external\":true}").getString("event"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example/", browser.getDataString());
		j2n("openUrl", "{\"url\":\"https://news.example/page\"}");
		Intent page = shadowOf(activity).getNextStartedActivity();
		HdwWebViewActivity screen = Robolectric.buildActivity(HdwWebViewActivity.class, page).setup().get();
		// The WebView is the only child that setContentView placed under android.R.id.content.
		WebView webView = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://news.example/page", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void queryAuthStatusTellsWhetherNotificationsAreAllowed() throws Exception {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The status follows the notification setting at each call, so flipping the setting
		// between calls flips the answer.
		shadowOf(notifications).setNotificationsEnabled(true);
		assertEquals(1, j2n("queryAuthStatus", "{}").getJSONObject("data").getInt("status"));
		shadowOf(notifications).setNotificationsEnabled(false);
		assertEquals(0, j2n("queryAuthStatus", "{}").getJSONObject("data").getInt("status"));
	}

	@Test
	public void showNotifyAuthOkOpensAppSettingsCancelAnswersZero() throws Exception {
		j2n("showNotifyAuth", "{}");
		// The positive button answers 1 and opens this app's details settings; the negative one
		// answers 0.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lastN2J().getJSONObject("data").getInt("status"));
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		j2n("showNotifyAuth", "{}");
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, lastN2J().getJSONObject("data").getInt("status"));
	}

	@Test
	public void showLoadingMsgAndLoginFailShowTheReloadDialog() throws Exception {
		// Each event must add exactly one dialog, and it must be the reload dialog.
		for (String event : new String[]{"showLoadingMsg", "loginFail"}) {
			int shown = ShadowDialog.getShownDialogs().size();
			j2n(event, "{}");
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertTrue(ShadowDialog.getLatestDialog() instanceof HdwLoadingDialogView);
		}
	}

	@Test
	public void logoutAndReloadGameReloadOnlyAKnownUrl() throws Exception {
		j2n("login", "{}");
		// logout clears the GDSDK user and restarts the game from its URL, with the bar back at 5.
		j2n("logout", "{}");
		assertNull(GDSDK.user);
		assertEquals(gameUrl(), engine.url);
		assertEquals(5, progress());
		// With the activity's url field cleared, reloadGame must leave the engine without a url
		// rather than start anything.
		ReflectionHelpers.setField(activity, "url", null);
		j2n("reloadGame", "{}");
		assertNull(engine.url);
	}

	@Test
	public void messageWithoutDataIsIgnored() throws Exception {
		// There is no data member, so nothing is answered at all and lastN2J finds no N2J message.
		engine.callFromGame("J2N", "{\"event\":\"init\"}");
		assertNull(lastN2J());
	}

	/**
	 * Takes the next started activity, which must be a chooser, and returns the text of the share
	 * intent wrapped inside it. Each call uses up one started activity.
	 */
	private String sharedText() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}
}
