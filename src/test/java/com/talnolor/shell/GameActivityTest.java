/*
 * Robolectric tests that call the game activity's handlers the way the engine would, against a
 * local StubServer on port 8787 started once for the class. Replies arrive on background threads
 * and are posted to the main looper. Each test therefore uses MainLooper.idleUntil, letting real
 * time pass and the looper run until the expected state appears. Matrix.setNextResult scripts the
 * next SDK outcome, and saved reads what the SDK stored in its preferences file.
 */
package com.talnolor.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.garronex.marpg.Gardenia_Game_Activity;
import com.mofang.api.EventArgs;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.vellalin.utils.Util;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The game activity, its handlers called as the game engine would, against StubServer. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private static final String SDK_LOGIN = "/qihu/game/new/login.action";
	private static final String SDK_ORDER = "/qiHuPay/qiHuPayOrder.action";
	private static final String GAME_SECRET = "pLcGnzZd3NL9lMQ9v";
	private static StubServer server;
	private ActivityController<Gardenia_Game_Activity> controller;
	private Gardenia_Game_Activity activity;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new StubServer(8787);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startActivity() {
		controller = Robolectric.buildActivity(Gardenia_Game_Activity.class).setup();
		activity = controller.get();
	}

	/**
	 * Builds EventArgs from name/value pairs; an odd count throws.
	 */
	private static EventArgs event(String... namesAndValues) {
		Map<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			data.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new EventArgs(data);
	}

	private static String md5(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger drops leading zero bytes, so %032x pads back to 32 digits, matching
		// MD5.digest.
		return String.format("%032x", new BigInteger(1, hash));
	}

	/**
	 * Matches by substring, so any log line under the tag that contains the text counts.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private String saved(String key) {
		return Util.getValueFromSharedPreferencesSave(key, activity);
	}

	private void login() throws InterruptedException {
		activity.onLogin(event());
		// identityId is set only on the main thread when the game login reply arrives, so the
		// looper must keep running until then.
		MainLooper.idleUntil(() -> !activity.identityId.isEmpty());
	}

	@Test
	public void startInitialisesTheSdk() {
		// setup already ran onCreate, so the SDK's init log line should exist without further
		// steps.
		assertTrue(logged("kudong360", "arg0 = 200"));
	}

	@Test
	public void loginSetsIdentityAndServerWithTheChannelsAppIdAndKey() throws Exception {
		login();
		// Both values come from the stub's reply: the identity is "role" followed by the mid the
		// SDK saved.
		assertEquals("role" + saved("mg_prefix_mid"), activity.identityId);
		assertEquals("1", activity.serverId);
		Map<String, String> sdkLogin = server.lastRequest(SDK_LOGIN);
		assertEquals("200001", sdkLogin.get("app_id"));
		// Follows AppServerTask's rule: the MD5 of the app id, then each signed value, then the
		// app key.
		assertEquals(md5("200001" + sdkLogin.get("access_token") + "5ee2307f4c081aae"), sdkLogin.get("sign"));
	}

	@Test
	public void enterGameSendsTheServerId() throws Exception {
		login();
		String mid = saved("mg_prefix_mid");
		activity.onEnterGame("{}");
		// Waits until the stub server has recorded server id 1 for this mid.
		MainLooper.idleUntil(() -> "1".equals(server.serverIds.get(mid)));
	}

	@Test
	public void payOrdersSignedThenPaysThatAmount() throws Exception {
		login();
		// The next SDK payment result is scripted as success, which should end in the success
		// toast.
		Matrix.setNextResult("{\"error_code\":0}");
		activity.onPay(event("amount", "6"));
		MainLooper.idleUntil(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> gameOrder = server.lastRequest("/game/order");
		assertEquals(activity.identityId, gameOrder.get("identityId"));
		// The game order sign is expected to be the MD5 of identityId, the amount and a game
		// secret.
		assertEquals(md5(activity.identityId + "6" + GAME_SECRET), gameOrder.get("sign"));
		Map<String, String> sdkOrder = server.lastRequest(SDK_ORDER);
		assertEquals("6", sdkOrder.get("amount"));
		assertTrue(sdkOrder.get("eif").startsWith("GO"));
	}

	@Test
	public void payWithADecimalAmountOrdersNothingFromTheSdk() throws Exception {
		login();
		// Holds the last SDK order before paying, so an unchanged map afterwards means no new
		// order was sent.
		Map<String, String> sdkOrder = server.lastRequest(SDK_ORDER);
		activity.onPay(event("amount", "0.5"));
		MainLooper.idleUntil(() -> logged("kudong360SDK", "Pay  OrderId"));
		// One more idle drains anything already posted, so a late order would still show up in the
		// check below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sdkOrder, server.lastRequest(SDK_ORDER));
	}

	@Test
	public void refusedGameLoginAndOrderGoNoFurther() throws Exception {
		Map<String, String> sdkOrder = server.lastRequest(SDK_ORDER);
		// Paying before any login is expected to be refused and logged, with no SDK order.
		activity.onPay(event("amount", "6"));
		MainLooper.idleUntil(() -> logged("BaseActivity", "has not logged in"));

		// Without a mid the game server refuses; post logs the refusal and skips onReply, so
		// identityId stays empty.
		activity.onLoginCompleted(event("token", "t", "sign", "s"));
		MainLooper.idleUntil(() -> logged("BaseActivity", "mid is missing"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", activity.identityId);
		assertEquals(sdkOrder, server.lastRequest(SDK_ORDER));
	}

	@Test
	public void configTakesTheChannelOverTheCommonEntries() {
		Config config = Config.instance();
		assertEquals("http://127.0.0.1:8787/game/login", config.LoginSettingUrl);
		assertEquals("200001", config.QD_Property1);
		// Built without a channel name, so only the common entries apply: the shared URLs match
		// and the channel-only property is empty.
		Config common = new Config(activity, "garronex_config", "raw");
		assertEquals(config.CreateOrderUrl, common.CreateOrderUrl);
		assertEquals("", common.QD_Property1);
	}

	@Test
	public void logoutFinishes() throws Exception {
		activity.logout();
		MainLooper.idleUntil(activity::isFinishing);
	}

	@Test
	public void showExitDlgEndsTheProcess() {
		activity.showExitDlg();
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void loginErrorShowsTheWaitView() {
		activity.onLoginError(event());
		assertTrue(logged("MofangAPI", "showWaitView"));
	}

	@Test
	public void destroyCancelsThePendingLogin() throws Exception {
		Map<String, String> before = server.lastRequest(SDK_LOGIN);
		activity.onLogin(event());
		controller.pause().stop().destroy();
		// The login request still reaches the stub; waiting for it, then 300 ms more and an idle,
		// gives any late reply every chance to save a mid.
		MainLooper.idleUntil(() -> server.lastRequest(SDK_LOGIN) != before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", saved("mg_prefix_mid"));
	}
}
