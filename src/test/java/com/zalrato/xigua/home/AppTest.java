/*
 * Runs the app's start-up flow under Robolectric against a local stub server. Each test starts the
 * stub, points the "server" system property at it and builds activities. It then idles the main
 * looper until Volley's answers arrive, and checks dialogs, toasts, started intents, stored
 * preferences and loaded URLs. The cases are an available update, a first start through the WeChat
 * login to the web home, an unreachable server and a cancelled WeChat answer.
 */
package com.zalrato.xigua.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import appserver.AppServerStub;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wellelor.wechatdemo.R;
import com.wellelor.wechatdemo.wxapi.WXEntryActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private AppServerStub server;

	/**
	 * Every test must call this first, because stopServer dereferences server. The argument is the
	 * latest version the stub reports to checkNeedUpdate.
	 */
	private String startServer(String latest) throws Exception {
		server = new AppServerStub(latest);
		System.setProperty("server", server.address());
		return server.address();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper, where Volley delivers, until done or for five seconds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms give the five-second cap. A timeout returns quietly, so the asserts
		// that follow report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// Waits for both conditions, since the code under test starts the next screen and then
		// finishes. It returns null if nothing was started within the wait.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newerVersionOnServerShowsUpdateDialog() throws Exception {
		startServer("1.0.1");
		Robolectric.buildActivity(ActivityHome.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0.1"));
	}

	/** The README's start: nothing stored, the WeChat login, then the web home. */
	@Test
	public void startWithNothingStoredLogsInThenOpensWebHome() throws Exception {
		String address = startServer("1.0");
		Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		Intent next = nextStarted(home);
		assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		// Reuses the intent that ActivityHome started, and calls onResp directly in place of an
		// answer from WeChat.
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "code-a";
		login.onResp(resp);
		next = nextStarted(login);
		assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The stub issues a random ukey, so the test only checks that one was stored and then that
		// ActivityHome forwards the same value.
		String ukey = login.getSharedPreferences("info", 0).getString("ukey", "");
		assertFalse(ukey.isEmpty());

		home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
		next = nextStarted(home);
		assertEquals(ActivityWebViewHome.class.getName(), next.getComponent().getClassName());
		// The uid is 1 because "code-a" is the first code this fresh stub has seen.
		assertEquals("1", next.getStringExtra("uid"));
		assertEquals(ukey, next.getStringExtra("ukey"));
		Activity web = Robolectric.buildActivity(ActivityWebViewHome.class, next).setup().get();
		// The stub's url for uid 1 is its address plus /home?uid=1, which shows that the WebView
		// loaded the stored url.
		assertEquals(address + "/home?uid=1", shadowOf((WebView) web.findViewById(R.id.public_web_webview)).getLastLoadedUrl());
	}

	@Test
	public void failedRequestShowsMessageAndCloses() throws Exception {
		startServer("1.0");
		// Stopping the stub before ActivityHome is built makes its update request fail.
		server.stop();
		Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		waitFor(home::isFinishing);
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(home.isFinishing());
	}

	@Test
	public void cancelledWeChatAnswerStoresNothing() throws Exception {
		startServer("1.0");
		// Built without an intent from WeChat, so only the direct onResp call below supplies an
		// answer.
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		login.onResp(resp);
		// Nothing is started, so nextStarted returns null after its full five-second wait.
		assertNull(nextStarted(login));
		assertNull(login.getSharedPreferences("info", 0).getString("uid", null));
		assertFalse(login.isFinishing());
	}
}
