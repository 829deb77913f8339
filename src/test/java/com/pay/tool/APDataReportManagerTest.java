package com.pay.tool;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.pay.ui.channel.APPayScreenTestBase;
import com.pay.ui.payGame.APPayGameActivity;
import com.tencent.aegis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APDataReportManagerTest extends APPayScreenTestBase {

	private static int recorded() {
		return APDataReportManager.getInstance().getLogRecord(new ArrayList<String>());
	}

	/** A buy screen whose middle button was clicked with an amount it refuses (one event line), then left by back. */
	private void clickAndLeave() {
		APPayGameActivity buy = openBuyScreen();
		APDataReportManager.getInstance().clearData();
		type(buy, R.id.apPayNumElse, "25");
		click(buy, R.id.apSupportBtn);
		assertEquals(1, recorded());
		buy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Each event is one line; when the buy flow ends they go to log_data and the record empties. */
	@Test
	public void eventsAreSentWhenTheFlowEnds() throws Exception {
		clickAndLeave();
		assertEquals(0, recorded());
		List<Map<String, String>> lines = server.requests("log_data");
		for (int i = 0; i < 500 && lines.isEmpty(); i++) {
			Thread.sleep(10);
			lines = server.requests("log_data");
		}
		assertEquals(1, lines.size());
		Map<String, String> line = lines.get(0);
		assertEquals("sdk.firstpage.bottombuy", line.get("action"));
		assertEquals("0", line.get("acctype"));
		assertEquals("kj", line.get("channel"));
		assertEquals("oid1", line.get("openid"));
		assertEquals("1450000001", line.get("offer_id"));
	}

	/** With reporting off (is_send_report=0) nothing is sent and the lines stay recorded. */
	@Test
	public void reportingOffKeepsLines() throws Exception {
		server.setSendReport(false);
		clickAndLeave();
		assertEquals(1, recorded());
		Thread.sleep(50);
		assertEquals(0, server.requests("log_data").size());
	}
}
