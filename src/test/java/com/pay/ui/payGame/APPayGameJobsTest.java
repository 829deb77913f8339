/*
 * Tests the game-currency buy flow: the buy screen with preset and typed amounts, the amount
 * screen reached from a success screen, the channel list, and the checks the buy buttons make
 * before any pay starts. Every test first calls openBuyScreen from APPayScreenTestBase, which
 * loads an offer from the fake server. Several tests then change the server's offer or channels
 * and call it again, so the next screen reads the new data. Amount screens are built with loaded,
 * which waits for the wait dialog to close, so their buy info is in place before any assertion.
 */
package com.pay.ui.payGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.AndroidPay.APLaunchRootViewOption;
import com.pay.api.APPayGameService;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.ui.channel.APPayScreenTestBase;
import com.pay.ui.common.APActivity;
import com.pay.ui.common.APSuccessActivity;
import com.tencent.aegis.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buy screen, amount screen, channel lists, then the amount and discount rules. */
@RunWith(RobolectricTestRunner.class)
public class APPayGameJobsTest extends APPayScreenTestBase {

	/**
	 * Also used on list row views, which are not attached to an activity window.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so ids anywhere in the activity's window are found.
	 */
	static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/**
	 * Sends only an ACTION_DOWN at (0, 0). No ACTION_UP follows, so the view's touch handling sees
	 * it but no click is performed.
	 */
	static void touch(Activity act, int id) {
		act.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A screen built from its intent, once its buy info has come. */
	private static <T extends APActivity> T loaded(Class<T> cls, Intent intent) {
		// The activity must be built before its dialog can be checked. waitUntil polls the dialog
		// because the buy info answers on another thread.
		final T act = Robolectric.buildActivity(cls, intent).setup().get();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !act.waitDialog.isShowing();
			}
		});
		return act;
	}

	@Test
	public void buyScreenShowsOfferAndAmountsAndBackReturnsToGame() {
		APPayGameActivity buy = openBuyScreen();
		assertEquals("钻石", text(buy, R.id.apGameCoinType));
		assertEquals("10个=1元", text(buy, R.id.apGameCoinRate));
		assertEquals("100", text(buy, R.id.apNum1));
		assertEquals("1000", text(buy, R.id.apNum4));
		assertTrue(((RadioButton) buy.findViewById(R.id.apNum1)).isChecked());
		// Preset apNum1 (100) is checked, and at 10 per yuan the money is 100 / 10 = 10.0.
		assertEquals("10.0", text(buy, R.id.apPayMoneyText));
		// Opening the buy screen fetched the secret key exactly once.
		assertEquals(1, server.requests("mobile_get_secretkey").size());

		click(buy, R.id.apNum3);
		assertEquals("50.0", text(buy, R.id.apPayMoneyText));
		touch(buy, R.id.apPayNumElse);
		// Typing 1234567 keeps six digits, 123456, so the money is 123456 / 10 = 12345.6.
		type(buy, R.id.apPayNumElse, "1234567");
		assertEquals("123456", text(buy, R.id.apPayNumElse));
		assertEquals("12345.6", text(buy, R.id.apPayMoneyText));
		// The delete button shows once text is typed. Clicking it clears the field, and the money
		// falls to 0.0.
		assertEquals(View.VISIBLE, buy.findViewById(R.id.apPayNumElseDel).getVisibility());
		click(buy, R.id.apPayNumElseDel);
		assertEquals("0.0", text(buy, R.id.apPayMoneyText));

		// Back reports result 0 to the game, as recorded last in gameCalls, and finishes the buy
		// screen.
		buy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("result 0", gameCalls.get(gameCalls.size() - 1));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void amountScreenOpensFromSuccessContinueEditableOrFixed() {
		openBuyScreen();
		// With this launch option the success screen's continue button opens APPayGameAmtActivity,
		// as nextStarted checks.
		AndroidPay.singleton().firstLaunchView = APLaunchRootViewOption.APPayGameWithAmtView;
		// The saved number is what the amount screen shows when it opens: 300 / 10 = 30.0.
		APDataInterface.singleton().setSaveNumber("300");
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), APSuccessActivity.class).putExtra("from", 2)
				.putExtra("ch", "qcard").putExtra("count", "300");
		APSuccessActivity success = Robolectric.buildActivity(APSuccessActivity.class, paid).setup().get();
		click(success, R.id.apBackBuy);
		Intent amtIntent = nextStarted(success, APPayGameAmtActivity.class);
		// The mask isolates the CLEAR_TOP bit from any other flags on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, amtIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		APPayGameAmtActivity edit = loaded(APPayGameAmtActivity.class, amtIntent);
		// With amount changes allowed, the fixed-amount layout is gone and the edit field is
		// prefilled.
		assertEquals(View.GONE, edit.findViewById(R.id.apAmtNotChangeLayout).getVisibility());
		assertEquals("300", text(edit, R.id.apPayNumEdit));
		assertEquals("30.0", text(edit, R.id.apPayMoneyText));
		type(edit, R.id.apPayNumEdit, "150");
		assertEquals("15.0", text(edit, R.id.apPayMoneyText));
		click(edit, R.id.apBuyBottomBtn);
		nextStarted(edit, APPayGameChannelActivity.class);
		// Buying writes the edited 150 back as the save number before the channel list opens.
		assertEquals("150", APDataInterface.singleton().getSaveNumber());

		// The mode comes from the buy info held when the screen opens (its own load answers later).
		server.setAmtChange(false);
		APDataInterface.singleton().setIsAmtChange(false);
		APPayGameAmtActivity fixed = loaded(APPayGameAmtActivity.class, amtIntent);
		// In fixed mode the edit row is hidden. The saved 150 shows as plain text with unit 个, and
		// the money is 150 / 10 = 15.0.
		assertEquals(View.GONE, fixed.findViewById(R.id.apPayAppNumLayout).getVisibility());
		assertEquals("150", text(fixed, R.id.apPayAmtText));
		assertEquals("个", text(fixed, R.id.apPayAmtUnit));
		assertEquals("15.0", text(fixed, R.id.apPayMoneyText));
		click(fixed, R.id.apBuyBottomBtn);
		nextStarted(fixed, APPayGameChannelActivity.class);
	}

	@Test
	public void channelListShowsChannelsAndStartsTheChosenPay() {
		APPayGameActivity buy = openBuyScreen();
		click(buy, R.id.apBuyBottomBtn);
		APPayGameChannelActivity list = Robolectric
				.buildActivity(APPayGameChannelActivity.class, nextStarted(buy, APPayGameChannelActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.apChannelList);
		// Seven channels by default. Row 0 is quick pay, with its discount, the reco icon and the
		// ap_channel_kj icon. Row 4 is the phone card, with no reco icon.
		assertEquals(7, lv.getAdapter().getCount());
		View kj = lv.getAdapter().getView(0, null, lv);
		assertEquals("快捷支付95折", text(kj, R.id.apChannelText));
		assertEquals(View.VISIBLE, kj.findViewById(R.id.apChannelRecoIcon).getVisibility());
		// The shadow keeps the resource id the drawable was created from, so the icon can be
		// compared with a drawable id.
		assertEquals(R.drawable.ap_channel_kj,
				shadowOf(((ImageView) kj.findViewById(R.id.apChannelIcon)).getDrawable()).getCreatedFromResId());
		View mcard = lv.getAdapter().getView(4, null, lv);
		assertEquals("手机充值卡", text(mcard, R.id.apChannelText));
		assertEquals(View.GONE, mcard.findViewById(R.id.apChannelRecoIcon).getVisibility());

		// Clicking the phone-card row starts the game's phone-card pay; back then finishes the
		// list.
		lv.performItemClick(mcard, 4, 4);
		nextStarted(list, APTelCardPayGameActivity.class);
		click(list, R.id.apBackBtn);
		assertTrue(list.isFinishing());
	}

	/** A preset picked after a one-digit custom amount is the amount, with four presets and with three. */
	@Test
	public void presetAfterOneDigitCustomAmountIsTheAmount() {
		// With null presets the server keeps its default four (100, 200, 500, 1000, as the buy
		// screen test shows for apNum1, apNum3 and apNum4). The second run serves three.
		for (String[] presets : new String[][] { null, { "100", "200", "300" } }) {
			server.setOffer(null, "钻石", "个", 10, presets, 0);
			APAppDataInterface.singleton().setCryptoKey("");
			APPayGameActivity buy = openBuyScreen();
			touch(buy, R.id.apPayNumElse);
			type(buy, R.id.apPayNumElse, "5");
			click(buy, R.id.apNum3);
			// After typing 5, preset 3 is 500 with four presets (50.0) and 300 with three (30.0).
			// The typed 5 is dropped in both cases.
			assertEquals(presets == null ? "50.0" : "30.0", text(buy, R.id.apPayMoneyText));
			click(buy, R.id.apBuyBottomBtn);
			nextStarted(buy, APPayGameChannelActivity.class);
			// The save number passed on is the preset count, not the typed 5.
			assertEquals(presets == null ? "500" : "300", APDataInterface.singleton().getSaveNumber());
		}
	}

	/** Every buy button refuses a zero amount and one that is no multiple of the rate. */
	@Test
	public void buyButtonsRefuseZeroAndOddAmounts() {
		APPayGameActivity buy = openBuyScreen();
		// The touch clears the preset and leaves a zero amount, so the top button shows the
		// confirm toast.
		touch(buy, R.id.apPayNumElse);
		click(buy, R.id.apBuyTopBtn);
		assertEquals("请确认您的充值金额", ShadowToast.getTextOfLatestToast());
		// 25 is not a multiple of 10, so the support and bottom buttons both refuse it with the
		// rate message.
		type(buy, R.id.apPayNumElse, "25");
		click(buy, R.id.apSupportBtn);
		assertEquals("充值金额必须为10的整数倍", ShadowToast.getTextOfLatestToast());
		// Cleared so the bottom button's toast is checked on its own, not the one left by the
		// support button.
		ShadowToast.reset();
		click(buy, R.id.apBuyBottomBtn);
		assertEquals("充值金额必须为10的整数倍", ShadowToast.getTextOfLatestToast());
		// Neither a screen start nor a token request happened for the refused amounts.
		assertNull(shadowOf(buy).getNextStartedActivity());
		assertEquals(0, server.requests("mobile_get_token").size());

		// A save number of 0 opens the amount screen with no amount; 155 then fails the
		// multiple-of-10 check.
		APDataInterface.singleton().setSaveNumber("0");
		APPayGameAmtActivity amt = loaded(APPayGameAmtActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), APPayGameAmtActivity.class));
		click(amt, R.id.apBuyTopBtn);
		assertEquals("请确认您的充值金额", ShadowToast.getTextOfLatestToast());
		type(amt, R.id.apPayNumEdit, "155");
		click(amt, R.id.apBuyBottomBtn);
		assertEquals("充值金额必须为10的整数倍", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(amt).getNextStartedActivity());

		// A zero rate refuses every amount, as on the amount screen.
		server.setOffer(null, "钻石", "个", 0, new String[] { "100", "200", "300", "500" }, 0);
		APAppDataInterface.singleton().setCryptoKey("");
		buy = openBuyScreen();
		// All three buttons are clicked. The last toast and the absence of any started screen show
		// that none went through.
		for (int id : new int[] { R.id.apBuyTopBtn, R.id.apSupportBtn, R.id.apBuyBottomBtn })
			click(buy, id);
		assertEquals("充值金额必须为0的整数倍", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	/** A whole multi-digit amount deleted at once leaves no amount, on the buy and the amount screen. */
	@Test
	public void deletingTheWholeAmountLeavesNone() {
		APPayGameActivity buy = openBuyScreen();
		touch(buy, R.id.apPayNumElse);
		type(buy, R.id.apPayNumElse, "30");
		// Replacing "30" with "" removes both digits in one change, and the money must read 0.0,
		// not a leftover value.
		type(buy, R.id.apPayNumElse, "");
		assertEquals("0.0", text(buy, R.id.apPayMoneyText));

		APDataInterface.singleton().setSaveNumber("300");
		APPayGameAmtActivity amt = loaded(APPayGameAmtActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), APPayGameAmtActivity.class));
		// Emptying the edit field leaves no amount, so the bottom button shows the confirm toast
		// and starts nothing.
		type(amt, R.id.apPayNumEdit, "");
		click(amt, R.id.apBuyBottomBtn);
		assertEquals("请确认您的充值金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(amt).getNextStartedActivity());
	}

	/** A lost login asks the game to log in again; another failure is shown and reported; both close the screen. */
	@Test
	public void buyInfoErrorsGoBackToTheGame() {
		openBuyScreen();
		// The game activity that launched the buy screen. LaunchSaveCurrencyView starts each new
		// buy screen from it, so its next started intent is the one to build.
		Activity game = (Activity) AndroidPay.singleton().GetContext();
		// With the empty second argument, the buy info load ends in needLogin sent to the game,
		// and the screen finishes.
		APPayGameService.LaunchSaveCurrencyView("oid1", "", "uin", "vkey", "1", "wireless", "pfkey", "common", 0);
		APPayGameActivity lost = loaded(APPayGameActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals("needLogin", gameCalls.get(gameCalls.size() - 1));
		assertTrue(lost.isFinishing());

		// The server refuses this offer id with code 1002. The toast shows the server's message
		// with the code, and the game gets result 1002.
		server.setOffer("1450000099", "钻石", "个", 10, null, 0);
		APPayGameService.LaunchSaveCurrencyView("oid1", "okey1", "uin", "vkey", "1", "wireless", "pfkey", "common", 0);
		APPayGameActivity refused = loaded(APPayGameActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals("业务参数错误，offer_id不存在(1002)", ShadowToast.getTextOfLatestToast());
		assertEquals("result 1002", gameCalls.get(gameCalls.size() - 1));
		assertTrue(refused.isFinishing());
	}

	/** A discount shows in the "8折" form on the list and as "(8)折" on the buy screen; "" and "100" show none. */
	@Test
	public void discountTextShowsOnlyARealDiscount() {
		// The discount values are "8", an empty string and "100"; only the first should produce
		// discount text.
		server.setChannels(new String[][] { { "cft", "财付通", "8" }, { "bank", "网银支付", "" },
				{ "mcard", "手机充值卡", "100" } });
		APPayGameActivity buy = openBuyScreen();
		// The buy screen shows the recommended first channel with "(8)折". The list shows "8折"
		// without brackets.
		assertEquals("财付通(8)折", text(buy, R.id.apSupportBtn));
		click(buy, R.id.apBuyBottomBtn);
		APPayGameChannelActivity list = Robolectric
				.buildActivity(APPayGameChannelActivity.class, nextStarted(buy, APPayGameChannelActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.apChannelList);
		assertEquals("财付通8折", text(lv.getAdapter().getView(0, null, lv), R.id.apChannelText));
		assertEquals("网银支付", text(lv.getAdapter().getView(1, null, lv), R.id.apChannelText));
		assertEquals("手机充值卡", text(lv.getAdapter().getView(2, null, lv), R.id.apChannelText));
	}
}
