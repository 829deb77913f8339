/*
 * Drives the pay center screens under Robolectric through the helpers of APPayScreenTestBase.
 * openBuyScreen first loads the buy info that APPayCenterActivity reads when it is built, and
 * nextStarted hands each launched intent to the next screen's build, so the tests walk from the
 * center to the channel list to the phone-card pay. The fake server records requests by command
 * name, so the last step can compare the quantity sent in mobile_get_token with the one in
 * mobile_save.
 */
package com.pay.ui.payCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pay.ui.channel.APChannelList;
import com.pay.ui.channel.APPayScreenTestBase;
import com.tencent.aegis.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay center: presets, typed amount, price, reco buttons, the pay center's channel list and its phone-card pay. */
@RunWith(RobolectricTestRunner.class)
public class APPayCenterJobsTest extends APPayScreenTestBase {

	/**
	 * The cast throws ClassCastException if id names a view that is not a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void payCenterTakesPresetOrTypedAmountAndOpensRecoOrList() {
		openBuyScreen();
		APPayCenterActivity center = Robolectric.buildActivity(APPayCenterActivity.class).setup().get();
		View root = center.getWindow().getDecorView();
		assertEquals(2, center.accountType);
		assertEquals("30", text(root, R.id.apPayMoneyText));
		click(center, R.id.apNum4);
		assertEquals("100", text(root, R.id.apPayMoneyText));
		// Only an ACTION_DOWN is sent, which clears the preset choice: the shown amount drops to 0
		// before anything is typed.
		center.findViewById(R.id.apPayNumElse)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("0", text(root, R.id.apPayMoneyText));
		type(center, R.id.apPayNumElse, "25");
		assertEquals("25", text(root, R.id.apPayMoneyText));
		// The default channels recommend quick pay, so the top button shows its label and the
		// support button shows its name with the "(95)折" discount.
		assertEquals("使用快捷支付支付", text(root, R.id.apBuyTopBtn));
		assertEquals("快捷支付(95)折", text(root, R.id.apSupportBtn));
		// Deleting empties the typed 25, so the top button sees a zero amount and shows the
		// confirm toast instead of starting a pay.
		click(center, R.id.apPayNumDel);
		click(center, R.id.apBuyTopBtn);
		assertEquals("请确认您的充值金额", ShadowToast.getTextOfLatestToast());

		// Preset 1 gives a nonzero amount again, so the bottom button opens the channel list.
		click(center, R.id.apNum1);
		click(center, R.id.apBuyBottomBtn);
		APPayCenterChannelActivity list = Robolectric
				.buildActivity(APPayCenterChannelActivity.class, nextStarted(center, APPayCenterChannelActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.apChannelList);
		// Five channels are listed, and row 3 is the phone card; clicking that row starts
		// APTelCardPayCenterActivity.
		assertEquals(5, lv.getAdapter().getCount());
		View mcard = lv.getAdapter().getView(3, null, lv);
		assertEquals("手机充值卡", text(mcard, R.id.apChannelText));
		lv.performItemClick(mcard, 3, 3);
		APTelCardPayCenterActivity tel = Robolectric
				.buildActivity(APTelCardPayCenterActivity.class, nextStarted(list, APTelCardPayCenterActivity.class))
				.setup().get();

		// A 100元 card buys 100 Q币: the token asks for the quantity that the save sends.
		type(tel, R.id.apTelCardNumEdit, "1100223344556677");
		type(tel, R.id.apTelCardPWDEdit, "998877665544");
		click(tel, R.id.apTelNum5);
		click(tel, R.id.apBuyTopBtn);
		// The save request is sent off the main thread, so the test polls until the server has
		// seen mobile_save before reading its fields.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !server.requests("mobile_save").isEmpty();
			}
		});
		assertEquals("100", server.requests("mobile_save").get(0).get("buy_quantity"));
		assertEquals("100", server.requests("mobile_get_token").get(0).get("buy_quantity"));
	}

	/** An account (qdqb) or yb recommendation gets no reco buttons here: both buttons open the list. */
	@Test
	public void accountRecoLeavesOnlyTheList() {
		// Two channels only, the first an account channel (qdqb) with the discount value 90.
		server.setChannels(new String[][] { { "qdqb", "Q点/Q币", "90" }, { "cft", "财付通", "" } });
		openBuyScreen();
		APPayCenterActivity center = Robolectric.buildActivity(APPayCenterActivity.class).setup().get();
		// The bottom reco button is hidden and the support button falls back to "立即支付"; it opens
		// the list like the other button.
		assertEquals(View.GONE, center.findViewById(R.id.apBuyBottomBtn).getVisibility());
		assertEquals("立即支付", text(center.getWindow().getDecorView(), R.id.apSupportBtn));
		click(center, R.id.apSupportBtn);
		nextStarted(center, APPayCenterChannelActivity.class);
		// Back finishes the center itself.
		click(center, R.id.apBackBtn);
		assertTrue(center.isFinishing());
	}

	/** A recommended channel without a discount value shows its name alone. */
	@Test
	public void recoWithoutDiscountShowsItsName() {
		openBuyScreen();
		// Set after openBuyScreen and before the center is built, so the center reads this
		// recommendation with its null discount.
		APChannelList.singleton().setRecommend(true, "kj", "快捷支付", "使用快捷支付支付", null);
		APPayCenterActivity center = Robolectric.buildActivity(APPayCenterActivity.class).setup().get();
		assertEquals("快捷支付", text(center.getWindow().getDecorView(), R.id.apSupportBtn));
	}
}
