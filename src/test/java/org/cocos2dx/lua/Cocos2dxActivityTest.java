package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Each job as the Lua scripts drive it; what Lua receives is what the bridge stand-in prints. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {
	/**
	 * A new buffer for every test, since JUnit makes a new instance for each test method.
	 */
	private final ByteArrayOutputStream luaOut = new ByteArrayOutputStream();
	/**
	 * Taken before the redirect, so it keeps the real stdout for restoring and for start's own
	 * printout.
	 */
	private final PrintStream stdout = System.out;
	private LoginServer server;
	private String url;
	private String launched;
	private ActivityController<? extends Cocos2dxActivity> controller;
	private Cocos2dxActivity activity;

	@Before
	public void startFromLauncher() throws Exception {
		server = new LoginServer();
		url = server.url();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.velvarex.smjtar.baidu");
		// Robolectric's package manager resolves this from the manifest; if no launcher entry
		// exists for the package, info is null and the next line fails.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launched = info.activityInfo.name;
		// asSubclass throws if the launcher class is not a Cocos2dxActivity; setup() takes it
		// through create, start and resume, so the wake lock is already taken.
		controller = Robolectric.buildActivity(Class.forName(launched).asSubclass(Cocos2dxActivity.class), launch).setup();
		activity = controller.get();
		// These are static, so every test sets them again, and a test that changes the handle or
		// the reset time cannot leak into the next one.
		Cocos2dxActivity.initSDK();
		Cocos2dxActivity.init(true, "", url);
		Cocos2dxActivity.setCallback(7);
		Cocos2dxActivity.setResetTime(300000);
		// Swapped last so nothing printed during setup lands in the buffer; autoflush makes each
		// println visible at once.
		System.setOut(new PrintStream(luaOut, true, "UTF-8"));
	}

	@After
	public void stop() {
		System.setOut(stdout);
		server.stop();
	}

	/** What reached stdout, and so Lua, since the last call. */
	private String lua() throws Exception {
		// Trim drops println's newline, and the reset means each call sees only output since the
		// previous one; "" means Lua got nothing.
		String text = luaOut.toString("UTF-8").trim();
		luaOut.reset();
		return text;
	}

	private Intent nextStarted() {
		// Removes and returns the oldest started intent not yet read, so successive calls walk the
		// started screens in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void start() {
		assertEquals(Cocos2dxActivity.class.getName(), launched);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("100", Cocos2dxActivity.getSDKID());
		stdout.println("started " + launched + " from the launcher intent; SDK id " + Cocos2dxActivity.getSDKID());
	}

	@Test
	public void callBackReachesLuaOnlyWithAHandle() throws Exception {
		activity.callBack("{\"status\":3}");
		// Handle 7 from setup comes first, then the JSON unchanged.
		assertEquals("7 {\"status\":3}", lua());
		Cocos2dxActivity.setCallback(0);
		activity.callBack("{\"status\":3}");
		// Handle 0 counts as unset: the line has no handle in front, so it did not come through
		// the bridge.
		assertEquals("#没有调置回调方法", lua());
	}

	@Test
	public void initGivesTheSdkItsSettingsAndSuspendWindowCallBack() throws Exception {
		assertEquals("4478266", DkPlatform.settings.appid);
		assertEquals("HtHddodBnZtncrHrPPYKLuFM", DkPlatform.settings.appkey);
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, DkPlatform.settings.orient);
		assertEquals(DkPlatformSettings.GameCategory.ONLINE_Game, DkPlatform.settings.gameCategory);
		// State code 2005 from the suspend window becomes status 2 with empty vals.
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
		assertEquals("7 {\"status\":2,\"vals\":\"\"}", lua());
		DkPlatform.suspendWindowCallBack.onResponse("not json");
		// Input that is not JSON sends nothing to Lua and throws nothing out of onResponse.
		assertEquals("", lua());
	}

	@Test
	public void signInAnswersReachLuaAndToasts() throws Exception {
		Cocos2dxActivity.showSDKLoginPage();
		Intent login = nextStarted();
		assertEquals(DKContainerActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1001, login.getIntExtra("function_code", 0));

		DkPlatform.activityCallBack.onResponse("{\"state_code\":1106}");
		assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
		assertEquals("", lua());
		DkPlatform.activityCallBack.onResponse("{\"state_code\":1004}");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("7 {\"status\":2,\"vals\":\"\"}", lua());

		String signedIn = "{\"state_code\":1021,\"user_name\":\"n\",\"user_id\":9,\"user_sessionid\":\"s1\"}";
		DkPlatform.activityCallBack.onResponse(signedIn);
		// The vals are the login server's reply, which echoes sid and uid from the sign-in answer.
		assertEquals("7 {\"status\":1,\"vals\":\"sid=s1;uid=9\"}", lua());
		server.stop();
		DkPlatform.activityCallBack.onResponse(signedIn);
		// With the server stopped, sign-in still reaches Lua as status 1, only without vals.
		assertEquals("7 {\"status\":1}", lua());
	}

	@Test
	public void payPageGetsTheOrder() {
		Cocos2dxActivity.showPayPage("{\"payNum\":0,\"level\":3,\"serverID\":12,\"account\":\"abc\",\"name\":\"n\","
				+ "\"yuanbao\":5,\"uniteName\":\"u\",\"serverName\":\"s\"}");
		Intent pay = nextStarted();
		assertEquals(DKPaycenterActivity.class.getName(), pay.getComponent().getClassName());
		Bundle extras = pay.getExtras();
		assertEquals(2001, extras.getInt("function_code"));
		assertEquals("100", extras.getString("cp_amount"));
		assertEquals("10", extras.getString("cp_exchange_ratio"));
		// The id is a run of digits, then serverID 12 and account abc, joined by underscores; the
		// message shows the id if it fails.
		assertTrue(extras.getString("cp_order_id"), extras.getString("cp_order_id").matches("\\d+_12_abc"));
		assertEquals("none", extras.getString("cp_pay_desc"));
		assertEquals("钻石", extras.getString("cp_gamebi_name"));

		// An empty order still opens the pay page, with amount "0" and an empty order id.
		Cocos2dxActivity.showPayPage("{}");
		extras = nextStarted().getExtras();
		assertEquals("0", extras.getString("cp_amount"));
		assertEquals("", extras.getString("cp_order_id"));
	}

	@Test
	public void backgroundReleasesTheWakeLockAndRestartsAfterTheResetTime() throws Exception {
		// With the reset time of 300000 from setup, this short pause sends nothing to Lua.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("", lua());

		Cocos2dxActivity.setResetTime(1);
		controller.pause();
		// Sleeping 20 ms outlasts a reset time of 1, so the resume tells Lua status 4.
		Thread.sleep(20);
		controller.resume();
		assertEquals("7 {\"status\":4,\"vals\":\"\"}", lua());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The button's dismiss goes through the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A real System.exit would end the test JVM, so this manager lets every other check pass
		// and turns exit into an exception carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Always removed, so the manager never outlives this test.
			System.setSecurityManager(null);
		}
		// The exit path also let go of the wake lock.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void showTipToastsTheString() {
		activity.showTip(android.R.string.ok);
		// Runs whatever showTip posted to the main looper before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chgHostToIPResolvesOrKeepsTheHost() {
		assertEquals("127.0.0.1", Cocos2dxActivity.chgHostToIP("localhost"));
		// A .invalid name never resolves, so the host comes back as given rather than as null.
		assertEquals("no-such-host.invalid", Cocos2dxActivity.chgHostToIP("no-such-host.invalid"));
	}

	@Test
	public void httpJoinsReplyLinesOrGivesNull() {
		assertEquals("sid=a;uid=b", activity.httpGet(url + "?sid=a&uid=b"));
		// The server echoes the body, and httpPost joins the reply lines without line breaks.
		assertEquals("line1line2", activity.httpPost(url, "line1\nline2"));
		// Non-ASCII text comes back intact, so httpPost writes and reads with the same charset.
		assertEquals("name=钻石", activity.httpPost(url, "name=钻石"));
		server.stop();
		// Once the server is stopped, both calls give null instead of throwing.
		assertNull(activity.httpGet(url));
		assertNull(activity.httpPost(url));
	}
}
