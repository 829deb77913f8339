/*
 * Runs whole payment jobs through the pay screens on top of APPayScreenTestBase, which opens the
 * buy screen against an APPayServerStub: phone-card payment and its order screen, Q-card payment,
 * and the tenpay channel. Each test sets the channel list on the server before opening the buy
 * screen and turns setTakePayment on before the paying click. It then checks the next started
 * intent and the mobile_save request the server recorded, read through lastSave.
 */
package com.pay.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RobolectricTestRunner;

import com.pay.tool.APDataInterface;
import com.pay.ui.common.APSuccessActivity;
import com.pay.ui.common.APTelSuccessActivity;
import com.pay.ui.payGame.APPayGameActivity;
import com.pay.ui.payGame.APQCardPayGameActivity;
import com.pay.ui.payGame.APTelCardPayGameActivity;
import com.tencent.aegis.R;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** One test a job: phone-card pay, order screen, Q-card pay, other channels. */
@RunWith(RobolectricTestRunner.class)
public class APCardPayJobsTest extends APPayScreenTestBase {

	/**
	 * The newest mobile_save request. With none recorded, get(-1) throws, so call it only after a
	 * save.
	 */
	private Map<String, String> lastSave() {
		List<Map<String, String>> saves = server.requests("mobile_save");
		return saves.get(saves.size() - 1);
	}

	@Test
	public void phoneCardPaysAndOpensItsOrder() {
		// openTelCardScreen makes mcard the recommended channel and opens this screen from the buy
		// screen's top button.
		APTelCardPayGameActivity tel = openTelCardScreen();
		assertEquals("10元", ((RadioButton) tel.findViewById(R.id.apTelNum1)).getText().toString());
		assertEquals("100元", ((RadioButton) tel.findViewById(R.id.apTelNum5)).getText().toString());
		// The money line stays hidden until a face value is chosen.
		assertEquals(View.GONE, tel.findViewById(R.id.apPayMoneyLayout).getVisibility());
		type(tel, R.id.apTelCardNumEdit, "1");
		// Typing one character shows the clear button; clicking it empties the card-number field.
		assertEquals(View.VISIBLE, tel.findViewById(R.id.apCardNumDel).getVisibility());
		click(tel, R.id.apCardNumDel);
		assertEquals("", ((TextView) tel.findViewById(R.id.apTelCardNumEdit)).getText().toString());

		Intent order = payByPhoneCard(tel);
		// 30元 at rate 10 buys 300
		assertEquals(View.VISIBLE, tel.findViewById(R.id.apPayMoneyLayout).getVisibility());
		assertEquals("300", ((TextView) tel.findViewById(R.id.apPayMoneyText)).getText().toString());
		Map<String, String> save = lastSave();
		// The save carries the money amount 30 and the quantity 300. The earlier token request
		// already carried the same quantity, so the quantity is fixed before the save.
		assertEquals("mcard", save.get("pay_method"));
		assertEquals("30", save.get("pay_amt"));
		assertEquals("300", save.get("buy_quantity"));
		assertEquals("300", server.requests("mobile_get_token").get(0).get("buy_quantity"));
		assertEquals("1100223344556677", save.get("card_no"));
		// The order screen's intent carries Telfrom 0 and state "0". The order id kept in
		// APDataInterface starts with MC.
		assertEquals(0, order.getIntExtra("Telfrom", -1));
		assertEquals("0", order.getStringExtra("state"));
		assertTrue(APDataInterface.singleton().getTelOrderID().startsWith("MC"));
	}

	@Test
	public void orderScreenQueriesCopiesAndReturnsToGame() {
		APTelCardPayGameActivity tel = openTelCardScreen();
		// The order screen is built from the very intent the phone-card payment started.
		final APTelSuccessActivity done = Robolectric.buildActivity(APTelSuccessActivity.class, payByPhoneCard(tel))
				.setup().get();
		String orderId = APDataInterface.singleton().getTelOrderID();
		assertEquals(orderId, ((TextView) done.findViewById(R.id.apOrderID)).getText().toString());

		click(done, R.id.apTelNumSearch);
		// The query is done when the wait dialog closes; waitUntil idles the main looper until
		// then.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !done.waitDialog.isShowing();
			}
		});
		// The query sends the stored order id as billno.
		assertEquals(orderId, server.requests("mobile_get_cardbill_info").get(0).get("billno"));
		assertEquals(View.VISIBLE, done.findViewById(R.id.apBuySuccess).getVisibility());
		assertEquals(View.GONE, done.findViewById(R.id.apBuySearch4).getVisibility());
		assertEquals("充值成功", ((TextView) done.findViewById(R.id.apSuccessMessage)).getText().toString());

		click(done, R.id.apOrderCopy);
		ClipboardManager clip = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(orderId, clip.getPrimaryClip().getItemAt(0).getText().toString());

		click(done, R.id.apBackGame);
		// Back to game reports result 0 to the game's delegate and finishes both the order screen
		// and the phone-card screen beneath it.
		assertEquals("result 0", gameCalls.get(gameCalls.size() - 1));
		assertTrue(done.isFinishing());
		assertTrue(tel.isFinishing());
	}

	@Test
	public void qCardPaysTheTypedAmount() {
		// With qqcard first in this list, the buy screen's top button leads to the Q-card screen.
		server.setChannels(new String[][] { { "qqcard", "QQ卡", "90" }, { "cft", "财付通", "" } });
		APPayGameActivity buy = openBuyScreen();
		click(buy, R.id.apBuyTopBtn);
		APQCardPayGameActivity q = Robolectric
				.buildActivity(APQCardPayGameActivity.class, nextStarted(buy, APQCardPayGameActivity.class)).setup()
				.get();
		type(q, R.id.apQCardNumEdit, "200001112222");
		type(q, R.id.apQCardPWDEdit, "3456789");
		type(q, R.id.apPayNumEdit, "150");
		// The money shown is the typed quantity divided by the rate: 150 / 10 = 15.0.
		assertEquals("15.0", ((TextView) q.findViewById(R.id.apPayMoneyText)).getText().toString());
		server.setTakePayment(true);
		click(q, R.id.apBuyBottomBtn);

		Intent done = waitStarted(q);
		assertEquals(APSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(0, done.getIntExtra("from", -1));
		assertEquals("qcard", done.getStringExtra("ch"));
		// The success intent says qcard while the save's pay_method says qqcard. The save's
		// pay_amt is the whole number 15, not 15.0.
		assertEquals("150", done.getStringExtra("count"));
		Map<String, String> save = lastSave();
		assertEquals("qqcard", save.get("pay_method"));
		assertEquals("15", save.get("pay_amt"));
		assertEquals("200001112222", save.get("card_no"));
	}

	@Test
	public void tenpayChannelOpensThePayPageOfTheAnswer() {
		server.setChannels(new String[][] { { "cft", "财付通", "90" }, { "bank", "网银支付", "" } });
		APPayGameActivity buy = openBuyScreen();
		server.setTakePayment(true);
		// The middle button pays through cft here, and with payment taken the answer opens a page
		// instead of a success screen.
		click(buy, R.id.apSupportBtn);

		Intent page = waitStarted(buy);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page has a CF bill number and ends in pay_amt=10, which matches the 100 bought at
		// rate 10 recorded in the save.
		assertTrue(page.getDataString(), page.getDataString().startsWith("http://api.pay.example/cftpay?billno=CF"));
		assertTrue(page.getDataString().endsWith("&pay_amt=10"));
		assertEquals("cft", lastSave().get("pay_method"));
		assertEquals("100", lastSave().get("buy_quantity"));
	}
}
