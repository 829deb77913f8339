/*
 * Checks the push SDK's low-level rules without a server. A frame is a type byte, an unsigned
 * 16-bit body length, and a body encrypted with RC4, using one key for client frames and another
 * for server frames. A server body is gzipped before encryption when the type byte is 6. The test
 * also covers the filters MessageHelper.handleReceiveMessage applies before it broadcasts or
 * notifies, the stored device token format, and the argument checks on tags and aliases. rc4 and
 * serverFrame build frames as the server would, handle feeds a JSON message in, and delivered
 * counts the broadcasts it produced.
 */
package com.tencent.xinge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.xinge.common.MessageHelper;
import com.tencent.xinge.common.buffer.Buffer;
import com.tencent.xinge.core.msg.external.DeviceLoginMsg;
import com.tencent.xinge.core.msg.external.DeviceRegistrationResult;
import com.tencent.xinge.core.msg.external.ExternalMsg;
import com.tencent.xinge.core.msg.external.HeartbeatMsg;
import com.tencent.xinge.core.msg.external.ReceiveMessageResult;
import com.tencent.xinge.core.msg.internal.MessageEvent;
import com.tencent.xinge.core.push.DeviceToken;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the push jobs rest on: the wire frames, the message checks, the stored token's checksum, the tag checks. */
@RunWith(RobolectricTestRunner.class)
public class XPushRulesTest {
	/**
	 * Key used to decrypt the bodies of frames the client encodes.
	 */
	private static final String CLIENT_KEY = "4c6d9c5b20a11b2734ba0872c1685922471949e6";

	/**
	 * Key used to encrypt the frames that serverFrame builds.
	 */
	private static final String SERVER_KEY = "3292daf644d23f332bf98b11b4c358d75798dc34";

	/**
	 * The Robolectric application; its broadcasts and preferences accumulate over a test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * RC4 is a stream cipher, so the same call both encrypts and decrypts and keeps the length.
	 * The key is the UTF-8 bytes of the string.
	 */
	private static byte[] rc4(String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "ARCFOUR"));
		return cipher.doFinal(data);
	}

	/**
	 * Builds a type byte, then a short length, then the encrypted body. The length is taken after
	 * gzip and is unchanged by RC4, so a 10-byte body gives a 13-byte frame.
	 */
	private static Buffer serverFrame(JSONObject json, boolean gzip) throws Exception {
		byte[] body = json.toString().getBytes("UTF-8");
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(body);
			out.close();
			body = zipped.toByteArray();
		}
		ByteBuffer frame = ByteBuffer.allocate(body.length + 3);
		// A body over 32767 bytes is written as a negative short, and the decoder must read it
		// unsigned.
		frame.put((byte) (gzip ? 6 : 4)).putShort((short) body.length).put(rc4(SERVER_KEY, body));
		return new Buffer(frame.array());
	}

	@Test
	public void framesCarryHeaderLengthAndRc4EncryptedJson() throws Exception {
		DeviceLoginMsg login = new DeviceLoginMsg();
		login.setDeviceToken("dt-1");
		login.setNetworkType("WIFI");
		ByteBuffer frame = login.encode();
		assertEquals(4, frame.get());
		// Masking with 0xffff reads the length unsigned.
		byte[] body = new byte[frame.getShort() & 0xffff];
		// The length covers exactly the rest of the frame.
		assertEquals(frame.remaining(), body.length);
		frame.get(body);
		JSONObject json = new JSONObject(new String(rc4(CLIENT_KEY, body), "UTF-8"));
		assertEquals(ExternalMsg.DEVICE_LOGIN_TYPE, json.getInt("t"));
		assertEquals("dt-1", json.getString("dt"));
		assertEquals("WIFI", json.getString("tn"));
		// A heartbeat is the single byte 1, with no length and no body.
		assertArrayEquals(new byte[] { 1 }, new HeartbeatMsg().encode().array());

		// Type 21 decodes to a ReceiveMessageResult carrying msg and ky.
		ReceiveMessageResult msg = (ReceiveMessageResult) ExternalMsg.decode(serverFrame(new JSONObject().put("t", 21).put("msg", "m").put("ky", "k"), false));
		assertEquals("m", msg.msg);
		assertEquals("k", msg.ky);
		// A gzip frame of type 1 decodes to a DeviceRegistrationResult.
		DeviceRegistrationResult reg = (DeviceRegistrationResult) ExternalMsg.decode(serverFrame(new JSONObject().put("t", 1).put("dt", "issued"), true));
		assertEquals("issued", reg.dt);
		// a length above 32767 is read unsigned
		StringBuilder big = new StringBuilder();
		// Ten characters are added per pass until the string holds exactly 40000, which puts the
		// frame length above 32767.
		while (big.length() < 40000) {
			big.append("0123456789");
		}
		assertEquals(big.toString(), ((ReceiveMessageResult) ExternalMsg.decode(serverFrame(new JSONObject().put("t", 21).put("msg", big), false))).msg);
		assertTrue(ExternalMsg.decode(new Buffer(new byte[] { 1 })) instanceof HeartbeatMsg);
		// An unknown type 99 gives the shared INVALID value, not null.
		assertSame(ExternalMsg.INVALID, ExternalMsg.decode(serverFrame(new JSONObject().put("t", 99), false)));
		// The header claims 9 body bytes but only 2 follow, so decode returns null.
		assertNull(ExternalMsg.decode(new Buffer(new byte[] { 4, 0, 9, 1, 2 })));
	}

	/**
	 * Counts every MESSAGE_RECEIVE broadcast with this msgid that the app has sent so far in the
	 * test.
	 */
	private int delivered(String msgid) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.xinge.push.action.MESSAGE_RECEIVE".equals(i.getAction()) && msgid.equals(i.getStringExtra("msgid"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * mtype is copied into the event; optInt gives 0 when the field is missing.
	 */
	private void handle(JSONObject msg) {
		MessageEvent event = new MessageEvent();
		event.msg = msg.toString();
		event.mtype = msg.optInt("mtype");
		MessageHelper.handleReceiveMessage(app, event);
	}

	@Test
	public void messagesAreCheckedBeforeTheyAreShown() throws Exception {
		handle(XPushTest.message("c-1", 1, null));
		handle(XPushTest.message("c-2", 1, "another-key"));
		// A message without ky, or with a ky other than the app key, is dropped.
		assertEquals(0, delivered("c-1") + delivered("c-2"));

		handle(XPushTest.message("c-12", 1, XPushTest.APPKEY));
		handle(XPushTest.message("c-12", 1, XPushTest.APPKEY));
		handle(XPushTest.message("c-1", 1, XPushTest.APPKEY));
		// A repeated msgid is delivered once.
		assertEquals(1, delivered("c-12"));
		// "c-1" was rejected earlier for its key, yet it is delivered now. The rejection did not
		// record it as seen, and it is not mixed up with "c-12".
		assertEquals(1, delivered("c-1"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Action type 2 opens the url inside the escaped browser JSON with ACTION_VIEW.
		handle(XPushTest.notification("c-3", "{\"action_type\":2,\"browser\":\"{\\\"url\\\":\\\"http://push.example/page\\\"}\"}"));
		handle(XPushTest.notification("c-4", "{\"action_type\":3}"));
		handle(XPushTest.message("c-5", 2, XPushTest.APPKEY));
		handle(XPushTest.notification("c-6", "{\"action_type\":1,\"activity\":\"com.tencent.aegis.WebViewActivity\"}"));
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Of the four mtype 2 messages, only c-3 and c-6 give notifications; c-4 has action type 3
		// and c-5 has no action.
		assertEquals(2, shown.size());
		Intent browse = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://push.example/page"), browse.getData());
		assertEquals("com.tencent.aegis.WebViewActivity", shadowOf(shown.get(1).contentIntent).getSavedIntent().getComponent().getClassName());
		// numbered: the second notification does not replace the first
		assertFalse(shadowOf(nm).getActiveNotifications()[0].getId() == shadowOf(nm).getActiveNotifications()[1].getId());
	}

	@Test
	public void eachNotificationKeepsItsOwnLookNumberAndData() throws Exception {
		// Clears the preferences singleton so the builder below is saved where this test reads.
		XPushTest.freshPushPreferences();
		XPush.setNotificationBuilder(app, 1, new BasicPushNotificationBuilder().setIcon(app.getApplicationInfo().icon));
		String open = "{\"action_type\":1}"; // no activity: the main activity opens
		// clearable 0 sets FLAG_NO_CLEAR on the notification.
		handle(XPushTest.notification("n-1", open).put("clearable", 0));
		handle(XPushTest.notification("n-9", open).put("builder_id", 9)); // no such builder: the default one
		JSONObject untitled = XPushTest.notification("n-2", open).put("clearable", 1);
		untitled.remove("title");
		// Without a title, the notification takes the application label, checked below.
		handle(untitled);
		handle(XPushTest.notification("n-3", open).put("builder_id", 1));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(4, shown.size());
		assertEquals(Notification.FLAG_NO_CLEAR, shown.get(0).flags & Notification.FLAG_NO_CLEAR);
		assertEquals(0, shown.get(1).flags & Notification.FLAG_NO_CLEAR);
		assertEquals(0, shown.get(2).flags & Notification.FLAG_NO_CLEAR);
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), shadowOf(shown.get(2)).getContentTitle().toString());
		Intent first = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		// With no activity in the action, the content intent opens the main activity and carries
		// the msgid.
		assertEquals("com.tencent.aegis.Aegis", first.getComponent().getClassName());
		assertEquals("n-1", first.getStringExtra("msgid"));
	}

	@Test
	public void storedTokenIsRc4Base64WithSha1Checksum() throws Exception {
		app.getApplicationInfo().targetSdkVersion = 24; // refuses preferences that other apps may read
		DeviceToken token = DeviceToken.load(app);
		app.getApplicationInfo().targetSdkVersion = 19;
		token.setToken("tok-1");
		DeviceToken.saveToPrefernce(app, token);
		String stored = app.getSharedPreferences("com.tencent.push.pg", 0).getString("dt", null);
		// The stored value is the Base64 of the RC4 ciphertext, then a space, then the lowercase
		// hex SHA-1 of the plain token.
		String[] parts = stored.split(" ");
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest("tok-1".getBytes("UTF-8"))) {
			sha1.append(String.format("%02x", b));
		}
		assertEquals(sha1.toString(), parts[1]);
		assertEquals("tok-1", new String(rc4("4cb77ed520a640ba99b2d2b2d8e9349a", Base64.getDecoder().decode(parts[0])), "UTF-8"));

		// The other keys get the same encoded value, so the load below reads valid data for every
		// key it may check.
		app.getSharedPreferences("com.tencent.push.pg", 0).edit().putString("ui", stored).putString("mc", stored).putString("ai", stored).commit();
		assertEquals("tok-1", DeviceToken.loadFromPreference(app).getToken());
		// A changed checksum makes the load return no token.
		app.getSharedPreferences("com.tencent.push.pg", 0).edit().putString("dt", parts[0] + " " + parts[1].replace('a', 'b') + "0").commit();
		assertNull(DeviceToken.loadFromPreference(app).getToken());
		// A value with no checksum part also gives no token.
		app.getSharedPreferences("com.tencent.push.pg", 0).edit().putString("dt", parts[0]).commit();
		assertNull(DeviceToken.loadFromPreference(app).getToken());
	}

	@Test
	public void tagAndAliasChecksStopBadValues() {
		StringBuilder longName = new StringBuilder();
		// The loop stops at 257 characters, one past a 256-character limit.
		while (longName.length() <= 256) {
			longName.append("n");
		}
		// A null context fails.
		assertFalse(XPush.setTag(null, "level", "1"));
		// A name that is only blank fails.
		assertFalse(XPush.setTag(app, "  ", "1"));
		assertFalse(XPush.setTag(app, longName.toString(), "1"));
		assertFalse(XPush.setTag(app, "level", longName.toString()));
		assertFalse(XPush.delTag(app, null, "1"));
		assertFalse(XPush.delTag(app, longName.toString(), "1"));
		// An over-long alias and a blank alias send no broadcast and leave the alias empty.
		XPush.setAliasName(app, longName.toString());
		XPush.setAliasName(app, " ");
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals("", XPush.getAliasName(app));
	}
}
