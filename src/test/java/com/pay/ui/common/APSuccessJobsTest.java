/*
 * Covers APSuccessActivity, reached from a paid account save on the buy screen. Its texts depend
 * on the "from" and "ch" extras. Continue finishes only this screen, while back to game reports to
 * the game and closes the buy screen too. Two views of the same package are also checked:
 * APTabActivity's default tab and APListView's load-more guard. The success screen also reads the
 * saved numbers and firstLaunchView from the SDK singletons, so the second test sets those before
 * building it.
 */
package com.pay.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.AndroidPay.APLaunchRootViewOption;
import com.pay.tool.APDataInterface;
import com.pay.ui.channel.APPayScreenTestBase;
import com.pay.ui.payGame.APPayGameActivity;
import com.tencent.aegis.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Success screen: reached by a paid save, its texts by "from", back to game and continue; the
 * tab view and the pull-up list of the same package.
 */
@RunWith(RobolectricTestRunner.class)
public class APSuccessJobsTest extends APPayScreenTestBase {

	private static String text(APActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void paidSaveShowsSuccessThenContinueOrBackToGame() {
		// With qdqb in this list, the buy screen's top button pays from the account, and the
		// success intent's ch is acct.
		server.setChannels(new String[][] { { "qdqb", "Q点/Q币", "90" }, { "cft", "财付通", "" } });
		APPayGameActivity buy = openBuyScreen();
		server.setTakePayment(true);
		click(buy, R.id.apBuyTopBtn);
		Intent paid = waitStarted(buy);
		assertEquals(APSuccessActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("acct", paid.getStringExtra("ch"));

		// The same paid intent builds the screen a second time below, because each button click
		// finishes it.
		APSuccessActivity done = Robolectric.buildActivity(APSuccessActivity.class, paid).setup().get();
		assertEquals("已成功充值", text(done, R.id.apTips1));
		assertEquals("100", text(done, R.id.apBuyNum));
		assertEquals("个", text(done, R.id.apBuyUnit));
		click(done, R.id.apBackBuy);
		assertTrue(done.isFinishing());
		assertFalse(buy.isFinishing());

		done = Robolectric.buildActivity(APSuccessActivity.class, paid).setup().get();
		click(done, R.id.apBackGame);
		assertEquals("result 0", gameCalls.get(gameCalls.size() - 1));
		assertTrue(done.isFinishing());
		assertTrue(buy.isFinishing());
	}

	/** Pay center sources show Q币 and reopen the launch view; a short Q-card balance shows what was charged. */
	@Test
	public void payCenterSuccessShowsQbAndShortBalance() {
		openBuyScreen();
		// "from" 2 marks a pay-center source: the unit shows Q币 and continue starts the launch
		// view set here, APPayGameActivity.
		AndroidPay.singleton().firstLaunchView = APLaunchRootViewOption.APPayGameView;
		APDataInterface.singleton().setSaveNumber("30");
		// With 30 to save and 30 saved, a count of 30 shows the full result.
		APDataInterface.singleton().setRealSaveNumber("30");
		Intent full = new Intent(RuntimeEnvironment.getApplication(), APSuccessActivity.class).putExtra("from", 2)
				.putExtra("ch", "qcard").putExtra("count", "30");
		APSuccessActivity done = Robolectric.buildActivity(APSuccessActivity.class, full).setup().get();
		assertEquals("Q币", text(done, R.id.apBuyUnit));
		click(done, R.id.apBackBuy);
		nextStarted(done, APPayGameActivity.class);

		APSuccessActivity shortOf = Robolectric
				.buildActivity(APSuccessActivity.class, new Intent(full).putExtra("count", "20")).setup().get();
		assertEquals("QQ卡余额不足，仅充入20Q币", text(shortOf, R.id.apTips1));
		assertEquals(View.GONE, shortOf.findViewById(R.id.apBuyNum).getVisibility());
	}

	/** A tab view opened on its second tab shows that tab. */
	@Test
	public void tabViewOpensOnItsDefaultTab() {
		APTabActivity tabs = Robolectric.buildActivity(APTabActivity.class).setup().get();
		// Two tabs with default index 1 make the host open on the second.
		tabs.initTabView(Arrays.asList(APActivity.class, APActivity.class), 1);
		assertEquals(1, tabs.tabHost.getCurrentTab());
	}

	/** A second pull past the footer while the first load runs asks for no second page. */
	@Test
	public void pullWhileLoadingLoadsOnce() {
		// A one-element array lets the anonymous listener increment the count.
		final int[] loads = { 0 };
		APListView list = new APListView(RuntimeEnvironment.getApplication());
		list.setPullLoadEnable(true);
		list.setXListViewListener(new APListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}
		});
		// Two gestures, each pressing at y 200 and moving and lifting at y 100, an upward drag
		// past the footer since pull-load is on. The first starts a load; the second comes while
		// it still runs, so onLoadMore counts one.
		for (int i = 0; i < 2; i++)
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
				list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 200 : 100, 0));
		assertEquals(1, loads[0]);
	}
}
