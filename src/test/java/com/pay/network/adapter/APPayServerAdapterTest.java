/*
 * Drives the network adapters (buy info, secret key, crypto key, token, save) against an
 * APPayServerStub. The JVM's http.proxyHost and http.proxyPort properties route their requests to
 * it. Each result is read as the Bundle an adapter posts to a main-looper Handler. setUp fills the
 * APAppDataInterface and APDataInterface singletons with one account and empty keys before every
 * test. tearDown stops the server and clears the proxy properties so later tests do not aim at a
 * dead port. answer() is how every test collects a result.
 */
package com.pay.network.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pay.stub.APPayServerStub;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.ui.channel.APChannelList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pay server's answers as the adapters hand them to the screens (the stand-in serving). */
@RunWith(RobolectricTestRunner.class)
public class APPayServerAdapterTest {
	private APPayServerStub server;
	private final List<Bundle> answers = new ArrayList<Bundle>();
	/**
	 * handleMessage runs only when the main looper is idled, which answer() does, so the list is
	 * filled on the test thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			answers.add(msg.getData());
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new APPayServerStub();
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		APAppDataInterface app = APAppDataInterface.singleton();
		app.setOfferid("1450000001");
		app.setEnv("release");
		// Empty keys at the start let the no-key test reach its -2003 path, and they make the key
		// test see only keys the server issued.
		app.setSecretKey("");
		app.setCryptoKey("");
		APDataInterface api = APDataInterface.singleton();
		api.setOpenId("openid1");
		api.setOpenKey("openkey1");
		api.setSessionId("uin");
		api.setSessionType("vkey");
		api.setPf("desktop_m_qq");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private Bundle answer() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so a
		// posted message is delivered.
		for (int i = 0; i < 500 && answers.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one Bundle is expected per request. remove(0) leaves the list empty for the next
		// request in the same test.
		assertEquals(1, answers.size());
		return answers.remove(0);
	}

	/** The buy info fills the offer and the channels, and asks for a key change. */
	@Test
	public void buyInfoFillsOfferAndChannels() throws Exception {
		server.setOffer("1450000001", "钻石", "个", 10, null, 2);
		server.setChannels(new String[][] { { "cft", "财付通", "" }, { "kj", "快捷支付", "8" },
				{ "yb", "元宝", "95" } });
		new APGetBuyInfoAdapter(handler, 0).startService();
		Bundle b = answer();
		assertEquals(0, b.getInt("ret"));
		assertEquals(1, b.getInt("isChangeKey"));
		APDataInterface api = APDataInterface.singleton();
		assertEquals("钻石", api.getOfferName());
		assertEquals("10", api.getRate());
		// Rate 10 and default quantity 2 come straight from setOffer. The recommended quantities
		// are whatever the adapter stored from the answer.
		assertEquals("[100, 300, 500, 1000]", api.getRecoQautity().toString());
		assertEquals("2", api.getDefQautity());
		APChannelList cl = APChannelList.singleton();
		// kj is reported as the recommended channel, with the discount 8 given in its channel row.
		assertTrue(cl.getIsRecommend());
		assertEquals("kj", cl.getRecoChannelID());
		assertEquals("8", cl.getRecoChannelDiscount());
		// All three rows reach the pay-game list in order, so index 1 is kj, flagged with
		// channelReco "1". The pay-center list holds only two of them.
		assertEquals(3, cl.getPayGameChannelList().size());
		HashMap<String, String> kj = cl.getPayGameChannelList().get(1);
		assertEquals("快捷支付", kj.get("channelName"));
		assertEquals("1", kj.get("channelReco"));
		assertEquals(2, cl.getPayCenterChannelList().size());
	}

	/** The secret key and crypto key are kept, and the token request's AES step uses them. */
	@Test
	public void keysThenToken() throws Exception {
		new APGetSecretKeyAdapter(handler, 0).startService();
		assertEquals(0, answer().getInt("ret"));
		String secret = APAppDataInterface.singleton().getSecretKey();
		String crypto = APAppDataInterface.singleton().getCryptoKey();
		// Both keys come back as 16 characters.
		assertEquals(16, secret.length());
		assertEquals(16, crypto.length());

		new APGetCryptoKeyAdapter(handler, 0).startService();
		assertEquals(0, answer().getInt("ret"));
		assertEquals(secret, APAppDataInterface.singleton().getSecretKey());
		// A crypto-key request replaces only the crypto key; the secret key from the first call
		// stays.
		assertTrue(!crypto.equals(APAppDataInterface.singleton().getCryptoKey()));

		new APGetTokenAdapter(handler, 0).startService();
		Bundle b = answer();
		assertEquals(0, b.getInt("ret"));
		assertTrue(b.getString("token").startsWith("TK"));

		// A crypto key the server did not issue fails the AES check.
		APAppDataInterface.singleton().setCryptoKey("0123456789abcdef");
		// The same token request with a key the server never issued comes back as 1095. The crypto
		// key therefore has to be the one from the last crypto-key answer.
		new APGetTokenAdapter(handler, 0).startService();
		assertEquals(1095, answer().getInt("ret"));
	}

	/** Without a crypto key the token request fails with -2003 and sends nothing. */
	@Test
	public void tokenWithoutCryptoKeyFails() throws Exception {
		new APGetTokenAdapter(handler, 0).startService();
		Bundle b = answer();
		assertEquals(-2003, b.getInt("ret"));
		assertNotNull(b.getString("msg"));
		// The server recorded no mobile_get_token request: the missing key is caught before
		// anything is sent.
		assertEquals(0, server.requests("mobile_get_token").size());
	}

	/** A save answer keeps its ret and msg without an info object or another channel's fields. */
	@Test
	public void saveAnswerKeepsRetAndMsg() throws Exception {
		APSaveAdapter save = new APSaveAdapter(handler, 0);
		// receiveSuccess is fed raw JSON with no network involved, so only the adapter's parsing
		// is exercised; the answer still arrives through the handler.
		save.receiveSuccess("{\"ret\":1099,\"msg\":\"token无效，请重新购买\",\"err_code\":\"1099\"}");
		Bundle b = answer();
		assertEquals(1099, b.getInt("ret"));
		// Only the start of msg is checked.
		assertTrue(b.getString("msg").startsWith("token无效，请重新购买"));
		save.receiveSuccess("{\"ret\":0,\"msg\":\"\",\"info\":{\"count\":\"30\",\"cfturl\":\"http://pay/x\"}}");
		b = answer();
		assertEquals(0, b.getInt("ret"));
		// A save with ret 0 and an info object hands its cfturl on as tenpayUrl.
		assertEquals("http://pay/x", b.getString("tenpayUrl"));
	}

	/** A network failure reaches the handler as ret (APHttpService's code) and msg. */
	@Test
	public void networkFailureReportedAsAnswer() throws Exception {
		// With the server stopped, the proxy port refuses the connection. APHttpService's -2002
		// then comes back in ret and also appears inside msg.
		server.stop();
		new APGetBuyInfoAdapter(handler, 0).startService();
		Bundle b = answer();
		assertEquals(-2002, b.getInt("ret"));
		assertTrue(b.getString("msg").contains("-2002"));
	}
}
