/*
 * Robolectric tests that press the demo activity's buttons by label and read the alert each press
 * ends in, against a StubServer on port 8787 shared by the class. Results of login, account
 * switch, payment and logout are checked both in the alert text and in the values the SDK saves in
 * its preferences file. Matrix.setNextResult scripts the SDK's next outcome.
 */
package com.vellalin.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.talnolor.shell.MainLooper;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/** Each demo button, pressed as a user would, against StubServer. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
	private static final String LOGIN = "/qihu/game/new/login.action";
	private static StubServer server;
	private ActivityController<DemoActivity> controller;
	private DemoActivity activity;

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
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		activity = controller.get();
	}

	private List<Button> buttons() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the layout's first child holds only buttons; any other child fails the cast.
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		List<Button> buttons = new ArrayList<Button>();
		for (int i = 0; i < frame.getChildCount(); i++) {
			buttons.add((Button) frame.getChildAt(i));
		}
		return buttons;
	}

	private void press(String label) {
		// Clicks every button with the label, not just the first.
		for (Button button : buttons()) {
			if (label.equals(button.getText().toString())) {
				button.performClick();
			}
		}
	}

	/** Presses the button and gives the text of the alert that follows. */
	private String alertAfter(String label) throws InterruptedException {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		press(label);
		MainLooper.idleUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the wait box would otherwise count as the
			// answer.
			return latest != before && !(latest instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String saved(String key) {
		return Util.getValueFromSharedPreferencesSave(key, activity);
	}

	@Test
	public void startShowsTheButtonsOfAnInitialisedSdk() {
		List<String> labels = new ArrayList<String>();
		for (Button button : buttons()) {
			labels.add(button.getText().toString());
		}
		assertEquals(Arrays.asList("登录", "切换账户", "个人信息", "向蘑菇发送服务器id", "退出", "商品支付"), labels);
		int[] code = new int[1];
		// getInstance returns the existing SDK object if one was already made, so the empty keys
		// matter only for a first creation.
		MGBaseAbstract.getInstance(Vellalin.class, activity, "", "").mgInit(activity, false, (c, m) -> code[0] = c);
		assertEquals(200, code[0]);
	}

	@Test
	public void loginShowsMidAndSessionCode() throws Exception {
		String message = alertAfter("登录");
		// Checks the shape first: a numeric mid directly followed by the token text.
		assertTrue(message.matches("mid:\\d+token: \\S+"));
		assertEquals("mid:" + saved("mg_prefix_mid") + "token: " + saved("mg_prefix_token"), message);

		// An errno of -1 from the SDK is expected to read as a cancelled login.
		Matrix.setNextResult("{\"errno\":-1,\"errmsg\":\"cancelled\"}");
		assertEquals("取消登录", alertAfter("登录"));
	}

	@Test
	public void loginFailuresReachTheListener() throws Exception {
		// Unparsable SDK output is expected to end the same way as a cancel.
		Matrix.setNextResult("not json");
		assertEquals("取消登录", alertAfter("登录"));

		// With the stub down the request fails, and AppServerTask's substitute reply reaches
		// onVellalinError.
		server.stop();
		try {
			assertTrue(alertAfter("登录").startsWith("onVellalinError:请求失败"));
			assertEquals("", saved("mg_prefix_mid"));
		} finally {
			// Restarted on the same port so later tests and stopServer find a running server.
			server = new StubServer(8787);
		}
	}

	@Test
	public void switchAccountGivesANewMid() throws Exception {
		alertAfter("登录");
		String first = saved("mg_prefix_mid");
		String message = alertAfter("切换账户");
		assertNotEquals(first, saved("mg_prefix_mid"));
		// The second value shown is the scode that TokenInfoTask saved, not the original token.
		assertEquals("mid:" + saved("mg_prefix_mid") + "token: " + saved("mg_prefix_scode"), message);
	}

	@Test
	public void userInfoShowsTheSavedIds() throws Exception {
		// Before any login the saved ids are empty strings, so both slots print blank.
		assertEquals("get from share preference info: mid=  username:", alertAfter("个人信息"));
		alertAfter("登录");
		assertFalse(saved("mg_prefix_username").isEmpty());
		assertEquals("get from share preference info: mid=" + saved("mg_prefix_mid") + "  username:"
				+ saved("mg_prefix_username"), alertAfter("个人信息"));
	}

	@Test
	public void sendServerIdIsRecordedForTheSavedMid() throws Exception {
		alertAfter("登录");
		String mid = saved("mg_prefix_mid");
		press("向蘑菇发送服务器id");
		// Waits for the stub to record server id 1 against the saved mid.
		MainLooper.idleUntil(() -> "1".equals(server.serverIds.get(mid)));
	}

	@Test
	public void logoutEmptiesTheIdsAndFinishes() throws Exception {
		alertAfter("登录");
		assertEquals("logout ok", alertAfter("退出"));
		// Logout is expected to blank the saved ids rather than keep the last user's.
		assertEquals("", saved("mg_prefix_mid"));
		assertEquals("", saved("mg_prefix_username"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paymentOrdersAndShowsTheOutcome() throws Exception {
		// With no saved mid, the payment is refused for the empty user before any order.
		assertEquals("onVellaLinError:user '' has not logged in", alertAfter("商品支付"));

		alertAfter("登录");
		// Unscripted, the SDK result is a failure, yet the order has already reached the stub.
		assertEquals("error:支付失败", alertAfter("商品支付"));
		Map<String, String> order = server.lastRequest("/qiHuPay/qiHuPayOrder.action");
		assertEquals("1", order.get("amount"));
		// The SDK order uses the saved mid as its uid.
		assertEquals(saved("mg_prefix_mid"), order.get("uid"));

		Matrix.setNextResult("{\"error_code\":0}");
		assertEquals("MgPayDialog onComplete state:success", alertAfter("商品支付"));
	}

	@Test
	public void payCallbackCodes() throws Exception {
		alertAfter("登录");
		Matrix.setNextResult("{\"error_code\":\"-1\"}");
		// error_code given as the string "-1" is expected to map to state 308, while numeric
		// 4009911 and -2 both count as failures.
		assertEquals("MgPayDialog onComplete state:308", alertAfter("商品支付"));
		Matrix.setNextResult("{\"error_code\":4009911}");
		assertEquals("error:支付失败", alertAfter("商品支付"));
		Matrix.setNextResult("{\"error_code\":-2}");
		assertEquals("error:支付失败", alertAfter("商品支付"));
	}

	@Test
	public void destroyCancelsThePendingLogin() throws Exception {
		Map<String, String> before = server.lastRequest(LOGIN);
		press("登录");
		controller.pause().stop().destroy();
		// Waits for the login request to reach the stub, then lets 300 ms of real and looper time
		// pass for any late reply.
		MainLooper.idleUntil(() -> server.lastRequest(LOGIN) != before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Cancellation keeps the reply from ever reaching the listener, so no alert appears and no
		// mid is saved.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", saved("mg_prefix_mid"));
	}
}
