/*
 * End-to-end tests of the push SDK against PushServerStub, which each test starts and stops.
 * Service starts queued by the SDK are handed to a single XPushService by runStartedServices.
 * waitFor then runs the main looper until the server's records or the collected broadcasts show
 * the result. setUp fixes the device ids, clears Analytics and stops any XPush left from an
 * earlier class. It also registers a receiver that collects token and message broadcasts into
 * received. message, notification and freshPushPreferences are shared with XPushRulesTest.
 */
package com.tencent.xinge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.aegis.R;
import com.tencent.xinge.common.MessageHelper;
import com.tencent.xinge.common.PushHelper;
import com.tencent.xinge.common.PushPreferences;
import com.tencent.xinge.core.analytics.Analytics;
import com.tencent.xinge.core.msg.internal.InternalEvent;
import com.tencent.xinge.core.msg.internal.MessageEvent;
import com.tencent.xinge.core.msg.internal.SaveDeviceTokenEvent;
import com.tencent.xinge.core.push.DeviceToken;
import com.tencent.xinge.stub.PushServerStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

/** The push SDK's jobs, run against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XPushTest {
	/**
	 * Messages must carry this value as ky to pass the check, and it appears as the appkey on the
	 * reports.
	 */
	static final String APPKEY = "aegis-xpush-key";

	/**
	 * JUnit builds a new instance per test, so each test gets its own server.
	 */
	private final PushServerStub server = new PushServerStub();

	/**
	 * Filled by the receiver that setUp registers, in order of delivery.
	 */
	private final List<Intent> received = new ArrayList<>();

	private Application app;

	/**
	 * Created on the first started intent and destroyed in tearDown, or by a test that clears it.
	 */
	private ServiceController<XPushService> service;

	/**
	 * Increases across calls so each onStartCommand gets a new start id.
	 */
	private int startId = 0;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Fixed ids make the device info sent to the server predictable; the saved token event
		// must carry this Android id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Analytics.clear();
		// XPush keeps its started flag for the process: an Aegis started by an earlier test class set it.
		XPush.stop(app);
		// Runs the stop, then drains the stopped-service records so later checks see only this
		// test's stop.
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		// Started before any test step, so the service has a server to log in to.
		server.start();
		IntentFilter filter = new IntentFilter("com.tencent.xinge.push.action.GET_DEVICE_TOKEN");
		filter.addAction("com.tencent.xinge.push.action.MESSAGE_RECEIVE");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() throws Exception {
		// The server is stopped even if destroying the service throws.
		try {
			if (service != null) {
				service.destroy();
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the main looper before each check so queued deliveries happen. It checks every 10 ms
	 * and fails after 5000 ms.
	 */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** Runs the startService calls as the system would, on one XPushService. */
	private void runStartedServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Every started intent must target XPushService. The service is created once and then gets
		// onStartCommand for each intent, as the system keeps one instance.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(XPushService.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(XPushService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, ++startId);
		}
	}

	/**
	 * Returns the first collected broadcast with this action and extra value, or null.
	 */
	private Intent receivedIntent(String action, String extra, String value) {
		for (Intent i : received) {
			if (action.equals(i.getAction()) && value.equals(i.getStringExtra(extra))) {
				return i;
			}
		}
		return null;
	}

	private String connect() throws Exception {
		PushHelper.startPushService(app);
		runStartedServices();
		// Login is complete once the server has issued a token and seen at least one heartbeat for
		// it.
		waitFor("login", () -> server.lastToken() != null && server.heartbeats(server.lastToken()) > 0);
		return server.lastToken();
	}

	static JSONObject message(String msgid, int mtype, String ky) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("msgid", msgid).put("mtype", mtype).put("apn", "com.tencent.aegis").put("content", "content " + msgid).put("title", "title " + msgid);
		// ky is left out when null, so tests can check that such messages are dropped.
		if (ky != null) {
			msg.put("ky", ky);
		}
		return msg;
	}

	static JSONObject notification(String msgid, String action) throws Exception {
		// A notification is an mtype 2 message with the app key, and its action is a JSON string.
		return message(msgid, 2, APPKEY).put("action", action);
	}

	/** PushPreferences keeps the preferences it opened first: let it open this test's. */
	static void freshPushPreferences() throws Exception {
		// Clears the static instance by reflection so the next call opens the current test's
		// preferences.
		Field kept = PushPreferences.class.getDeclaredField("instance");
		kept.setAccessible(true);
		kept.set(null, null);
	}

	/**
	 * Returns the first recorded Analytics event of this kind and name, or null.
	 */
	private Analytics.Event event(String kind, String name) {
		for (Analytics.Event e : Analytics.events()) {
			if (e.kind.equals(kind) && e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void startLogsInSavesAndBroadcastsTheIssuedTokenThenStops() throws Exception {
		assertTrue(XPush.start(app));
		// A second start while already started returns false.
		assertFalse(XPush.start(app));
		runStartedServices();
		waitFor("token broadcast", () -> server.lastToken() != null
				&& receivedIntent("com.tencent.xinge.push.action.GET_DEVICE_TOKEN", "XINGE_DEVICE_TOKEN", server.lastToken()) != null);
		String token = server.lastToken();
		assertEquals(token, XPushConfig.getDeviceToken(app));
		// the token and the device's ids go to this app alone
		assertEquals(app.getPackageName(), receivedIntent("com.tencent.xinge.push.action.GET_DEVICE_TOKEN", "XINGE_DEVICE_TOKEN", token).getPackage());
		SaveDeviceTokenEvent saved = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Only broadcasts with the "internal-data" extra decode to internal events; every
			// SaveDeviceTokenEvent must be addressed to this package.
			InternalEvent e = i.hasExtra("internal-data") ? InternalEvent.fromIntent(i) : null;
			if (e instanceof SaveDeviceTokenEvent) {
				saved = (SaveDeviceTokenEvent) e;
				assertEquals(app.getPackageName(), i.getPackage());
			}
		}
		assertEquals(token, saved.dt);
		assertEquals("a1d2e3f4", saved.aid);
		waitFor("heartbeat", () -> server.heartbeats(token) > 0);

		// a ReconnectPushServerEvent logs in again with the stored token
		PushHelper.startPushServiceWithNetworkStatusChange(app);
		runStartedServices();
		// The reconnect logs in with the same token, so the server counts two logins for it.
		waitFor("second login", () -> server.logins(token) == 2);

		XPush.stop(app);
		shadowOf(Looper.getMainLooper()).idle();
		// stop asks the system to stop XPushService. The test then destroys the service itself, as
		// the system would, and waits for the server to see the disconnect.
		assertEquals(XPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		waitFor("disconnect", () -> !server.isOnline(token));
	}

	@Test
	public void pushedMessagesBecomeBroadcastAndNotification() throws Exception {
		String token = connect();
		JSONObject custom = new JSONObject().put("k", "v");
		// custom_content goes in as a JSON string and comes back as the same string extra.
		assertTrue(server.push(token, message("x2-1", 1, APPKEY).put("custom_content", custom.toString())));
		waitFor("message broadcast", () -> receivedIntent("com.tencent.xinge.push.action.MESSAGE_RECEIVE", "msgid", "x2-1") != null);
		Intent msg = receivedIntent("com.tencent.xinge.push.action.MESSAGE_RECEIVE", "msgid", "x2-1");
		assertEquals("content x2-1", msg.getStringExtra("content"));
		assertEquals("title x2-1", msg.getStringExtra("title"));
		assertEquals(custom.toString(), msg.getStringExtra("custom_content"));

		assertTrue(server.push(token, notification("x2-2", "{\"action_type\":1,\"activity\":\"\"}")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.tencent.aegis.Aegis", open.getComponent().getClassName());
		assertEquals("x2-2", open.getStringExtra("msgid"));
		// The open intent carries 1 under com.tencent.xinge.MSG.
		assertEquals(1, open.getIntExtra("com.tencent.xinge.MSG", -1));
		assertEquals("title x2-2", shadowOf(n).getContentTitle().toString());

		int reports = 0;
		for (Analytics.Event e : Analytics.events()) {
			if (e.name.equals("MTA_PUSH_R") && APPKEY.equals(e.appkey)) {
				reports++;
			}
		}
		// Each of the two pushed messages is reported once with the app key.
		assertEquals(2, reports);
	}

	@Test
	public void tagsAndAliasReachTheServer() throws Exception {
		String token = connect();
		assertTrue(XPush.setTag(app, "level", "10"));
		// setTag only queues a service start, so it must be run before the server sees the tag.
		runStartedServices();
		waitFor("tag", () -> "10".equals(server.tags(token).get("level")));

		XPush.setAliasName(app, "hero");
		runStartedServices();
		waitFor("alias", () -> "hero".equals(server.alias(token)));
		assertEquals("hero", XPush.getAliasName(app));

		// Robolectric delivers queued broadcasts to one manifest receiver well only one at a time
		XPush.delAliasName(app, "other");
		runStartedServices();
		// Deleting a different alias leaves the current one in place.
		assertEquals("hero", XPush.getAliasName(app));
		XPush.delAliasName(app, "hero");
		runStartedServices();
		assertEquals("", XPush.getAliasName(app));
		// delTag with a null value is accepted.
		assertTrue(XPush.delTag(app, "level", null));
		runStartedServices();
		waitFor("alias and tag deleted", () -> server.alias(token) == null && !server.tags(token).containsKey("level"));
	}

	@Test
	public void notificationBuildersRoundTripThroughPreferences() {
		// Icon, flags and title are stored with the builder and come back in its notification.
		PushNotificationBuilder basic = new BasicPushNotificationBuilder().setIcon(R.drawable.icon).setFlags(Notification.FLAG_NO_CLEAR).setTitle("basic");
		XPush.setNotificationBuilder(app, 1, basic);
		PushNotificationBuilder back = XPush.getNotificationBuilder(app, 1);
		assertTrue(back instanceof BasicPushNotificationBuilder);
		assertEquals(Notification.FLAG_NO_CLEAR, back.getFlags());
		Notification n = back.buildNotification(app);
		assertEquals(R.drawable.icon, n.icon);
		assertEquals("basic", shadowOf(n).getContentTitle().toString());

		CustomPushNotificationBuilder custom = new CustomPushNotificationBuilder();
		custom.setLayoutId(R.layout.notification_view_download).setLayoutTitleId(R.id.title);
		// 4096 is accepted as an id, while 4097 and 0 are refused below; 4095 was never set, so it
		// also gives null.
		XPush.setNotificationBuilder(app, 4096, custom);
		back = XPush.getNotificationBuilder(app, 4096);
		assertEquals("custom", back.getType());
		assertEquals(R.layout.notification_view_download, back.buildNotification(app).contentView.getLayoutId());

		XPush.setNotificationBuilder(app, 4097, basic);
		XPush.setNotificationBuilder(app, 0, basic);
		assertNull(XPush.getNotificationBuilder(app, 4097));
		assertNull(XPush.getNotificationBuilder(app, 0));
		assertNull(XPush.getNotificationBuilder(app, 4095));
	}

	@Test
	public void openingFromANotificationIsReported() throws Exception {
		MessageEvent event = new MessageEvent();
		event.msg = notification("x5-1", "{\"action_type\":1,\"activity\":\"\"}").toString();
		event.mtype = 2;
		// The notification is made directly, without a server.
		MessageHelper.handleReceiveMessage(app, event);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

		// Starting an activity from the notification's intent reports MTA_PUSH_O with the msgid
		// and action type, and begins MTA_PUSH_T for the activity.
		Activity activity = Robolectric.buildActivity(Activity.class, open).create().get();
		XPush.activityStarted(activity);
		Analytics.Event opened = event("event", "MTA_PUSH_O");
		assertEquals("x5-1", opened.props.getProperty("msgid"));
		assertEquals("1", opened.props.getProperty("action_type"));
		assertEquals(Activity.class.getName(), event("begin", "MTA_PUSH_T").props.getProperty("activity"));
		XPush.activityStoped(activity);
		assertNotNull(event("end", "MTA_PUSH_T"));

		Analytics.clear();
		// onMessageReceived with the same intent also reports the open.
		XPush.onMessageReceived(app, open);
		assertEquals("x5-1", event("event", "MTA_PUSH_O").props.getProperty("msgid"));
		Analytics.clear();
		XPush.activityStarted(Robolectric.buildActivity(Activity.class).create().get());
		// An activity not started from a notification reports nothing.
		assertTrue(Analytics.events().isEmpty());
	}

	@Test
	public void configAndTokenStorage() throws Exception {
		// the preferences are the app's own: a target of 24 or more refuses ones that other apps may read
		freshPushPreferences();
		app.getApplicationInfo().targetSdkVersion = 24;
		PushPreferences.putString(app, "x6", "value");
		app.getApplicationInfo().targetSdkVersion = 19;
		assertEquals("dmFsdWU=", PushPreferences.getAll(app, null).get("x6"));
		// Values are stored Base64-encoded and read back decoded.
		assertEquals("value", PushPreferences.getString(app, "x6", null));

		DeviceToken fresh = DeviceToken.load(app);
		// the external file is read when the preferences hold none
		fresh.setToken("token-file");
		// The external file is saved while the preferences hold no token.
		DeviceToken.saveToExternalStorage(app, fresh);
		assertEquals("token-file", XPushConfig.getDeviceToken(app));
		// the preferences come first
		fresh.setToken("token-pref");
		DeviceToken.saveToPrefernce(app, fresh);
		assertEquals("token-pref", XPushConfig.getDeviceToken(app));
		String stored = app.getSharedPreferences("com.tencent.push.pg", 0).getString("dt", null);
		// The stored form never holds the plain token.
		assertFalse(stored.contains("token-pref"));
	}
}
