package com.pay.tool;

import static org.junit.Assert.assertEquals;

import com.pay.network.adapter.APLogReportAdapter;
import com.pay.stub.APPayServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APDataReportManagerTest {
	private APPayServerStub server;

	@Before
	public void setUp() throws Exception {
		server = new APPayServerStub();
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		APAppDataInterface.singleton().setOfferid("1450000001");
		APAppDataInterface.singleton().setEnv("release");
		APDataInterface.singleton().setOpenId("openid1");
		APDataReportManager.getInstance().clearData();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static int recorded() {
		return APDataReportManager.getInstance().getLogRecord(new ArrayList<String>());
	}

	/** P6: each event is one line; with reporting on they go to log_data and the record empties. */
	@Test
	public void eventsAreRecordedAndSent() throws Exception {
		APDataReportManager.getInstance().insertData("sdk.firstpage.more", 0);
		APDataReportManager.getInstance().insertData("sdk.mcard.buy", 2, "TK1", "mcard", null);
		assertEquals(2, recorded());

		APDataInterface.singleton().setIsSendReport(true);
		new APLogReportAdapter(null, 0).startService();
		assertEquals(0, recorded());
		List<Map<String, String>> lines = server.requests("log_data");
		for (int i = 0; i < 500 && lines.size() < 2; i++) {
			Thread.sleep(10);
			lines = server.requests("log_data");
		}
		assertEquals(2, lines.size());
		Map<String, String> buy = lines.get(0).get("action").equals("sdk.mcard.buy") ? lines.get(0) : lines.get(1);
		assertEquals("2", buy.get("acctype"));
		assertEquals("TK1", buy.get("token"));
		assertEquals("mcard", buy.get("channel"));
		assertEquals("openid1", buy.get("openid"));
		assertEquals("1450000001", buy.get("offer_id"));
	}

	/** With reporting off nothing is sent and the lines stay recorded. */
	@Test
	public void reportingOffKeepsLines() throws Exception {
		APDataReportManager.getInstance().insertData("sdk.firstpage.toplist", 0);
		APDataInterface.singleton().setIsSendReport(false);
		new APLogReportAdapter(null, 0).startService();
		assertEquals(1, recorded());
		Thread.sleep(50);
		assertEquals(0, server.requests("log_data").size());
	}
}
