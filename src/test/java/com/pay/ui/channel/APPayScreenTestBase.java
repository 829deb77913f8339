package com.pay.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.stub.APPayServerStub;
import com.pay.tool.APAppDataInterface;
import com.pay.ui.common.APTelSuccessActivity;
import com.pay.ui.payGame.APPayGameActivity;
import com.pay.ui.payGame.APTelCardPayGameActivity;
import com.tencent.aegis.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Runs the pay screens against the pay server stand-in, reached through the JVM's HTTP proxy
 * setting; the game side is a plain activity with a delegate that records its calls.
 */
public abstract class APPayScreenTestBase {
	protected APPayServerStub server;
	protected final List<String> gameCalls = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new APPayServerStub();
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// as AndroidPay.Initialize sets it for the game's package
		AndroidPay.game_R_className = "com.tencent.aegis.R";
		APAppDataInterface.singleton().setSecretKey("");
		APAppDataInterface.singleton().setCryptoKey("");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The game's launch of the buy screen, with the buy info and the keys loaded. */
	protected APPayGameActivity openBuyScreen() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidPay.Initialize(game);
		AndroidPay.setOfferId("1450000001");
		AndroidPay.setEnv("release");
		APPayGameService.SetDelegate(new IAPPayGameServiceCallBack() {
			public void PayGameNeedLogin() {
				gameCalls.add("needLogin");
			}

			public void PayGameServiceCallBack(APPayResponseInfo info) {
				gameCalls.add("result " + info.resultCode);
			}
		});
		APPayGameService.LaunchSaveCurrencyView("oid1", "okey1", "uin", "vkey", "1", "wireless", "pfkey",
				"common", 0);
		final APPayGameActivity buy = Robolectric
				.buildActivity(APPayGameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return APAppDataInterface.singleton().getCryptoKey().length() > 0 && !buy.waitDialog.isShowing();
			}
		});
		return buy;
	}

	/** The next screen that the activity started, checked by class. */
	protected static Intent nextStarted(Activity act, Class<?> cls) {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the started screen while the requests run, running the main looper. */
	protected static Intent waitStarted(final Activity act) {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(act).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(act).getNextStartedActivity();
	}

	protected static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	/** Phone-card screen reached by the recommended phone-card channel of the buy screen. */
	protected APTelCardPayGameActivity openTelCardScreen() {
		server.setChannels(new String[][] { { "mcard", "手机充值卡", "90" }, { "cft", "财付通", "" } });
		APPayGameActivity buy = openBuyScreen();
		click(buy, R.id.apBuyTopBtn);
		return Robolectric.buildActivity(APTelCardPayGameActivity.class, nextStarted(buy, APTelCardPayGameActivity.class))
				.setup().get();
	}

	/** A paid phone-card order of 30元: the intent that opens its order screen. */
	protected Intent payByPhoneCard(APTelCardPayGameActivity tel) {
		type(tel, R.id.apTelCardNumEdit, "1100223344556677");
		type(tel, R.id.apTelCardPWDEdit, "998877665544");
		click(tel, R.id.apTelNum3);
		server.setTakePayment(true);
		click(tel, R.id.apBuyTopBtn);
		Intent i = waitStarted(tel);
		assertEquals(APTelSuccessActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}
}
