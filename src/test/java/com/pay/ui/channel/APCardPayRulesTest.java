/*
 * Checks the rules the pay screens keep, one rule per test, rather than whole jobs. It covers how
 * APTelSuccessActivity turns an order state code into panels and where its continue button goes.
 * It also covers the order in which card inputs are checked, the ten-second block after an
 * in-progress query answer, and when account, yb and tenpay pays reach a save. Most order screens
 * are built straight from an intent with Telfrom and state, with no payment first, so each state
 * can be shown alone.
 */
package com.pay.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.ui.common.APTelSuccessActivity;
import com.pay.ui.payGame.APPayGameActivity;
import com.pay.ui.payGame.APPayGameAmtActivity;
import com.pay.ui.payGame.APQCardPayGameActivity;
import com.pay.ui.payGame.APTelCardPayGameActivity;
import com.tencent.aegis.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the card screens and the channel pays rest on. */
@RunWith(RobolectricTestRunner.class)
public class APCardPayRulesTest extends APPayScreenTestBase {

	private static int shown(Activity act, int id) {
		return act.findViewById(id).getVisibility();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * An order screen as the phone-card payment opens it (Telfrom 0), with a chosen state and no
	 * order id in the intent.
	 */
	private static APTelSuccessActivity orderScreen(String state) {
		Intent i = new Intent().putExtra("Telfrom", 0).putExtra("state", state);
		return Robolectric.buildActivity(APTelSuccessActivity.class, i).setup().get();
	}

	@Test
	public void orderStatesPickTheirPanels() {
		// in progress at launch: the pending panel stays, no countdown
		APTelSuccessActivity s = orderScreen("1001");
		assertEquals(View.VISIBLE, shown(s, R.id.apBuySearch4));
		assertEquals(View.GONE, shown(s, R.id.apTimeLayout));
		assertEquals(View.GONE, shown(s, R.id.apSearchFail));
		// delivery failed
		s = orderScreen("1003");
		assertEquals(View.VISIBLE, shown(s, R.id.apSendFail));
		assertEquals(View.VISIBLE, shown(s, R.id.apBuySearch3));
		assertEquals(View.GONE, shown(s, R.id.apBuySearch4));
		// paid, and paid with delivery later
		s = orderScreen("1006");
		assertEquals(View.VISIBLE, shown(s, R.id.apBuySuccess));
		assertEquals("充值成功", text(s, R.id.apSuccessMessage));
		s = orderScreen("3");
		assertEquals("充值成功，我们会在1个工作日内发货", text(s, R.id.apSuccessMessage));
		// card refused: the failure panel with its own text, without the service lines
		s = orderScreen("7");
		assertEquals(View.VISIBLE, shown(s, R.id.apSearchFail));
		// State 7 shows the failure panel but hides apBuyFailLayout, and uses its own line in
		// apSearchFail1.
		assertEquals(View.GONE, shown(s, R.id.apBuyFailLayout));
		assertEquals("充值失败，该卡已被使用", text(s, R.id.apSearchFail1));
		// a code of no group leaves the screen as it starts
		s = orderScreen("42");
		assertEquals(View.VISIBLE, shown(s, R.id.apBuySearch4));
		assertEquals(View.GONE, shown(s, R.id.apBuySuccess));
		assertEquals(View.GONE, shown(s, R.id.apSearchFail));
		assertEquals(View.GONE, shown(s, R.id.apSendFail));
	}

	@Test
	public void continueClosesOrReopensTheLaunchView() {
		// With Telfrom 0, continue only finishes this screen.
		APTelSuccessActivity s = orderScreen("");
		click(s, R.id.apBackBuy);
		assertTrue(s.isFinishing());

		// With Telfrom 2, continue starts the launch view instead. The amount-view option makes
		// that APPayGameAmtActivity, with FLAG_ACTIVITY_CLEAR_TOP so screens above an existing
		// instance are closed.
		AndroidPay.singleton().firstLaunchView = AndroidPay.APLaunchRootViewOption.APPayGameWithAmtView;
		s = Robolectric.buildActivity(APTelSuccessActivity.class, new Intent().putExtra("Telfrom", 2)).setup().get();
		click(s, R.id.apBackBuy);
		Intent i = nextStarted(s, APPayGameAmtActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void cardInputsAreCheckedInOrderBeforeAnyRequest() {
		APTelCardPayGameActivity tel = openTelCardScreen();
		// Three spaces fail the same as an empty field.
		type(tel, R.id.apTelCardNumEdit, "   ");
		click(tel, R.id.apBuyTopBtn);
		assertEquals("请输入手机充值卡序列号", ShadowToast.getTextOfLatestToast());
		type(tel, R.id.apTelCardNumEdit, "1100223344556677");
		// Top and bottom buttons run the same checks, so the order holds whichever one is pressed:
		// number, password, then face value.
		click(tel, R.id.apBuyBottomBtn);
		assertEquals("请输入手机充值卡密码", ShadowToast.getTextOfLatestToast());
		type(tel, R.id.apTelCardPWDEdit, "998877665544");
		click(tel, R.id.apBuyTopBtn);
		assertEquals("请选择充值卡面值", ShadowToast.getTextOfLatestToast());

		APQCardPayGameActivity q = Robolectric.buildActivity(APQCardPayGameActivity.class).setup().get();
		click(q, R.id.apBuyTopBtn);
		assertEquals("请输入QQ卡卡号", ShadowToast.getTextOfLatestToast());
		type(q, R.id.apQCardNumEdit, "200001112222");
		click(q, R.id.apBuyTopBtn);
		assertEquals("请输入QQ卡密码", ShadowToast.getTextOfLatestToast());
		type(q, R.id.apQCardPWDEdit, "3456789");
		click(q, R.id.apBuyTopBtn);
		assertEquals("请输入充值数额", ShadowToast.getTextOfLatestToast());
		// 155 passes the empty check but fails the multiple-of-ten check.
		type(q, R.id.apPayNumEdit, "155");
		click(q, R.id.apBuyTopBtn);
		assertEquals("充值数额必须为10的整数倍", ShadowToast.getTextOfLatestToast());

		// Idling first lets any request the clicks posted get under way before asserting that no
		// token was asked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requests("mobile_get_token").isEmpty());
	}

	@Test
	public void inProgressAnswerBlocksQueriesForTenSeconds() {
		final APTelSuccessActivity s = Robolectric
				.buildActivity(APTelSuccessActivity.class, payByPhoneCard(openTelCardScreen())).setup().get();
		// The server now answers queries as still in progress, so the first query starts the
		// countdown.
		server.setTakePayment(false);
		BooleanSupplier answered = new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !s.waitDialog.isShowing();
			}
		};
		click(s, R.id.apTelNumSearch);
		waitUntil(answered);
		assertEquals(View.VISIBLE, shown(s, R.id.apTimeLayout));
		// While blocked, the query button's text colour is the asserted value.
		assertEquals(0xFF999999, ((TextView) s.findViewById(R.id.apTelNumSearch)).getCurrentTextColor());

		click(s, R.id.apTelNumSearch);
		// A click during the countdown opens no wait dialog, and five virtual seconds later the
		// server still has only one query.
		assertFalse(s.waitDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, server.requests("mobile_get_cardbill_info").size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After ten virtual seconds in all, the countdown panel hides and the button queries
		// again.
		assertEquals(View.GONE, shown(s, R.id.apTimeLayout));
		click(s, R.id.apTelNumSearch);
		waitUntil(answered);
		assertEquals(2, server.requests("mobile_get_cardbill_info").size());
		// a second in-progress answer shows the processing panel instead of another countdown
		assertEquals(View.GONE, shown(s, R.id.apTimeLayout));
		assertEquals(View.VISIBLE, shown(s, R.id.apSearchFail));
		assertEquals(View.VISIBLE, shown(s, R.id.apBuySearch3));
		assertEquals(View.GONE, shown(s, R.id.apBuySearch4));
	}

	@Test
	public void accountAndYbSaveOnlyWhenPaid() {
		APPayGameActivity buy = openBuyScreen();
		buy.accountPay("qdqb", "Q点/Q币");
		waitUntil(() -> !buy.waitDialog.isShowing());
		// With payment not taken, the account save's answer is only shown as a toast and no screen
		// starts.
		assertEquals("支付未完成，未扣款(3001)", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).peekNextStartedActivity());

		server.setTakePayment(true);
		buy.ybPay("yb", "元宝");
		assertEquals("yb", waitStarted(buy).getStringExtra("ch"));
		// The failed account pay made the first save, so yb's save is at index 1.
		assertEquals("yb", server.requests("mobile_save").get(1).get("pay_method"));
	}

	@Test
	public void lostLoginGoesToTheGameAndANewLoginPays() {
		APPayGameActivity buy = openBuyScreen();
		server.setTakePayment(true);
		// An empty open key makes tenpayPay close the buy screen and call the game's
		// PayGameNeedLogin, with no save sent.
		APDataInterface.singleton().setOpenKey("");
		buy.tenpayPay("cft", "财付通");
		waitUntil(() -> buy.isFinishing());
		assertEquals("needLogin", gameCalls.get(gameCalls.size() - 1));
		assertTrue(server.requests("mobile_save").isEmpty());

		// onLoginSucc with the new key resumes the pay: the first save now carries okey2 and the
		// page opens.
		buy.onLoginSucc("oid1", "okey2");
		assertEquals(Intent.ACTION_VIEW, waitStarted(buy).getAction());
		assertEquals("okey2", server.requests("mobile_save").get(0).get("openkey"));
	}
}
