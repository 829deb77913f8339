/*
 * Checks the SDK's entry points as a game would call them under Robolectric. The game activity's
 * QQPay call stores the account in the APDataInterface singleton and starts APPayGameActivity.
 * APUserConfig's settings file is written through setConfFile and read back. getAppPlatform picks
 * a platform class from the pf that APDataInterface holds. The tests share process-wide singletons
 * (AndroidPay, APDataInterface, APAppDataInterface, APUserConfig), so each test sets the values it
 * goes on to read.
 */
package com.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pay.common.APPlatformHuyu;
import com.pay.common.APPlatformQzone;
import com.pay.common.APPlatformWeChat;
import com.pay.common.APPlatformWireless;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.ui.payGame.APPayGameActivity;
import com.tencent.aegis.Aegis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidPayTest {

	/** The game's QQPay sets the SDK up once, keeps the account and opens the buy screen. */
	@Test
	public void qqPayLaunchesBuyScreenWithAccount() {
		Aegis aegis = Robolectric.buildActivity(Aegis.class).get();
		// Starting from the amount-view option lets the later assertion show that QQPay switched
		// firstLaunchView to APPayGameView, rather than finding it already there.
		AndroidPay.singleton().firstLaunchView = AndroidPay.APLaunchRootViewOption.APPayGameWithAmtView;

		aegis.QQPay("openid1", "openkey1", "a b", "qzone_pf");

		APDataInterface api = APDataInterface.singleton();
		assertEquals("openid1", api.getOpenId());
		assertEquals("openkey1", api.getOpenKey());
		assertEquals(AndroidPay.APLaunchRootViewOption.APPayGameView, AndroidPay.singleton().firstLaunchView);
		Intent started = shadowOf(aegis).getNextStartedActivity();
		assertEquals(APPayGameActivity.class.getName(), started.getComponent().getClassName());

		// A second launch keeps the settings the game changed since: no second set-up.
		AndroidPay.setOfferId("changed");
		aegis.QQPay("openid2", "openkey2", "x", "qzone_pf");
		// The offer id set between the two launches survives, so the second QQPay skipped the
		// set-up. The open id still follows the newer call.
		assertEquals("changed", APAppDataInterface.singleton().getOfferid());
		assertEquals("openid2", api.getOpenId());
		assertEquals(APPayGameActivity.class.getName(),
				shadowOf(aegis).getNextStartedActivity().getComponent().getClassName());
	}

	/** A value set on the settings file's empty offerId is kept. */
	@Test
	public void emptyConfigElementTakesAValue() {
		AndroidPay.Initialize(Robolectric.buildActivity(Activity.class).get());
		APUserConfig.getInstance().setConfFile("offerId", "1450000001");
		assertEquals("1450000001", APUserConfig.getInstance().getOfferId());
		// Writing the empty string back reads back empty, so an empty value is stored as given.
		APUserConfig.getInstance().setConfFile("offerId", "");
		assertEquals("", APUserConfig.getInstance().getOfferId());
	}

	/** The pf in use picks the platform; WeChat asks for its UinLogin once. */
	@Test
	public void appPlatformFollowsPf() {
		APDataInterface api = APDataInterface.singleton();
		api.setPf("qzone_m");
		assertTrue(AndroidPay.singleton().getAppPlatform() instanceof APPlatformQzone);
		api.setPf("wechat");
		assertTrue(AndroidPay.singleton().getAppPlatform() instanceof APPlatformWeChat);
		// The first IsNeedUinLogin call on this platform returns true and the next returns false,
		// so these two assertions only hold in this order.
		assertTrue(AndroidPay.singleton().getAppPlatform().IsNeedUinLogin());
		assertTrue(!AndroidPay.singleton().getAppPlatform().IsNeedUinLogin());
		api.setPf("huyu_1");
		assertTrue(AndroidPay.singleton().getAppPlatform() instanceof APPlatformHuyu);
		api.setPf("desktop_m_qq");
		assertTrue(AndroidPay.singleton().getAppPlatform() instanceof APPlatformWireless);
	}
}
