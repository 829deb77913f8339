/*
 * Shows the outcome of a phone-card top-up order and lets the user query its status again.
 * onCreate loads the layout, fills the fixed texts through initUI, then passes any status code
 * from the launching Intent to handleResult with firstLaunch true. Tapping the search text starts
 * APQueryMCardStatusAdapter, and its reply reaches the handler, which passes the status to
 * handleResult with firstLaunch false. handleResult maps each status code to a success, failure,
 * pending or delivery-failure panel. The first pending reply after a query locks searching for a
 * ten-second TimeCount countdown, and TimeCount.onFinish unlocks it.
 */
package com.pay.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.AndroidPay.APLaunchRootViewOption;
import com.pay.api.APPayGameService;
import com.pay.network.adapter.APQueryMCardStatusAdapter;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APTools;
import com.pay.ui.payGame.APPayGameActivity;
import com.pay.ui.payGame.APPayGameAmtActivity;

public class APTelSuccessActivity extends APActivity {
	private TextView searchButton;
	/**
	 * Gate for the search click. It is cleared while the countdown runs and set back in
	 * TimeCount.onFinish, which writes it directly.
	 */
	boolean searchEnabled = true;
	/**
	 * Never reset, so only the first pending reply in this activity's life starts the countdown.
	 * Later pending replies show the failure panels instead.
	 */
	private boolean firstTimeout = true;
	/**
	 * Source tag read from the Telfrom extra and sent with each data report. A value of 0 or 1
	 * makes continue-buy just finish this screen.
	 */
	int telFrom;

	/**
	 * Created during construction, so it is bound to the looper of the thread creating the
	 * activity, and replies may touch views. It reads ret, msg and state from the message bundle,
	 * and it dismisses the wait dialog shown by the search click for either outcome.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int ret = data.getInt("ret");
			String retMsg = data.getString("msg");
			waitDialog.dismiss();
			// Only ret 0 carries a state to render. Any other ret shows msg as a toast and leaves
			// the panels as they were.
			if (ret == 0) {
				String info = data.getString("state");
				handleResult(info, false);
			} else {
				ShowToastTips(retMsg);
			}
		}
	};

	/**
	 * Replaces the pending and failure panels with the success panel and the given text.
	 */
	private void showSuccess(String msg) {
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuySearch4"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSearchFail"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuySuccess"))).setVisibility(View.VISIBLE);
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSuccessMessage"))).setText(msg);
	}

	/**
	 * info must be non-null, since every branch calls info.equals. Codes outside every list change
	 * nothing. With firstLaunch true, a pending code is ignored, so the default layout from initUI
	 * stays.
	 */
	final void handleResult(String info, boolean firstLaunch) {
		if (info.equals("1001") || info.equals("1002") || info.equals("1004")
				|| info.equals("1010") || info.equals("1013")
				|| info.equals("1015") || info.equals("1")
				|| info.equals("-1")
				|| info.equals("999")) {
			// Still processing: the first time, block querying for a 10 second countdown
			if (!firstLaunch) {
				// Example: the first query returns 1001, so the countdown panel appears and search
				// is greyed and disabled for 10 s. A second 1001 after that goes to the else
				// branch.
				if (firstTimeout) {
					firstTimeout = false;
					((RelativeLayout) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apTimeLayout"))).setVisibility(View.VISIBLE);
					searchEnabled = false;
					((TextView) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apTelNumSearch"))).setTextColor(0xFF999999);
					// TimeCount always runs 10000 ms in 1000 ms steps, whatever arguments are
					// passed.
					new TimeCount(this, 10000, 1000).start();
				} else {
					((LinearLayout) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apBuySearch3"))).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apSearchFail"))).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apBuySearch4"))).setVisibility(View.GONE);
				}
			}
		} else if (info.equals("9") || info.equals("1003")
				|| info.equals("1005") || info.equals("1008")
				|| info.equals("1009") || info.equals("1012")
				|| info.equals("4")) {
			((LinearLayout) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuySearch3"))).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuySearch4"))).setVisibility(View.GONE);
			((LinearLayout) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apSearchFail"))).setVisibility(View.GONE);
			((LinearLayout) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apSendFail"))).setVisibility(View.VISIBLE);
		} else if (info.equals("2") || info.equals("1006")) {
			showSuccess("充值成功");
		} else if (info.equals("3") || info.equals("1007")
				|| info.equals("1011")) {
			showSuccess("充值成功，我们会在1个工作日内发货");
		} else if (info.equals("5")) {
			showFailure("充值失败，卡号或密码出错，请核对后重试");
		} else if (info.equals("6")) {
			showFailure("充值失败，无效充值卡或不支持该卡");
		} else if (info.equals("7")) {
			showFailure("充值失败，该卡已被使用");
		}
	}

	/**
	 * Hides the pending panel and the contact-service lines, then shows apSearchFail with the
	 * given reason. That reason replaces the pending text that initUI put in apSearchFail1.
	 */
	private void showFailure(String fail) {
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuySearch4"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFailLayout"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSearchFail"))).setVisibility(View.VISIBLE);
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFail"))).setVisibility(View.GONE);
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFail1"))).setVisibility(View.GONE);
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFail2"))).setVisibility(View.GONE);
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSearchFail1"))).setText(fail);
	}

	/**
	 * The content view must be set first, because every view is found by name through
	 * APTools.reflectResouce against the game's R class. Hiding the result panels leaves only the
	 * pending view showing.
	 */
	protected void initUI() {
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPageTittle"))).setText("支付中心");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apOrderSended"))).setText("您的订单已成功提交！");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apOrderTimeout"))).setText("充值结果可能延时约10秒，点击");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSearchFail1"))).setText("系统处理中,");

		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFail"))).setText("您可以联系客服中心(");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyFail2"))).setText(")查询");

		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apOrderNum"))).setText("订单号:");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSendFail1"))).setText("发货失败,请保存订单号，");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apConnect"))).setText("联系客服中心(");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apOrderID"))).setText(APDataInterface
				.singleton().getTelOrderID());
		// The copy handler puts the order ID from APDataInterface on the clipboard and confirms
		// with a toast.
		TextView copy = (TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apOrderCopy"));
		copy.setText("复制");
		copy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(APDataInterface.singleton().getTelOrderID());
				ShowToastTips("复制已成功。");
			}
		});

		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSearchFail"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuySearch3"))).setVisibility(View.GONE);
		((LinearLayout) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuySuccess"))).setVisibility(View.GONE);

		searchButton = (TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apTelNumSearch"));
		searchButton.setText("查询结果");
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks during the countdown are ignored without feedback. Otherwise the wait
				// dialog stays up until the handler gets the reply.
				if (searchEnabled) {
					waitDialog.show();
					APQueryMCardStatusAdapter adapter = new APQueryMCardStatusAdapter(
							handler, 0);
					adapter.startService(APDataInterface.singleton()
							.getTelOrderID());
				}
			}
		});

		Button back = (Button) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackGame"));
		back.setText("返回游戏");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reports the event, gives the pay service callback code 0 with an empty message,
				// then pops this activity.
				APDataReportManager.getInstance().insertData("sdk.mcard.togame",
						telFrom);
				APPayGameService.PayGameServiceCallBack(0, "");
				popActivity();
			}
		});

		Button buy = (Button) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBuy"));
		buy.setText("继续购买");
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				APDataReportManager.getInstance().insertData(
						"sdk.mcard.continue", telFrom);
				// Sources 0 and 1 just finish this screen. Any other source opens
				// APPayGameActivity when the first launch view is APPayGameView, and
				// APPayGameAmtActivity otherwise.
				if (telFrom == 0 || telFrom == 1)
					finish();
				else {
					Intent intent = new Intent();
					if (AndroidPay.singleton().firstLaunchView == APLaunchRootViewOption.APPayGameView) {
						intent.setClass(APTelSuccessActivity.this,
								APPayGameActivity.class);
					} else if(AndroidPay.singleton().firstLaunchView == APLaunchRootViewOption.APPayGameWithAmtView){
						intent.setClass(APTelSuccessActivity.this,
								APPayGameAmtActivity.class);
					}
					else {
						intent.setClass(APTelSuccessActivity.this,
								APPayGameAmtActivity.class);
					}
					// If the target already runs in this task, CLEAR_TOP finishes the activities
					// above it, this screen included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks up views.
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className,
				"layout", "ap_success_phonecard"));
		pushActivity(this);
		Bundle bundle = getIntent().getExtras();
		// getInt gives 0 when the extra is missing, so continue-buy then just finishes the screen.
		telFrom = bundle.getInt("Telfrom");
		initUI();
		String info = bundle.getString("state");
		// A null or empty state leaves the default pending layout untouched.
		if (null != info && !info.equals("")) {
			handleResult(info, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back only finishes. It sends neither the report nor the callback that the
		// back-to-game button sends.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Updates the countdown text on each tick and reopens searching on the activity it holds.
	 */
	static class TimeCount extends CountDownTimer {
		private APTelSuccessActivity activity;

		public TimeCount(APTelSuccessActivity activity, long millisInFuture,
				long countDownInterval) {
			super(10000, 1000);
			this.activity = activity;
		}

		/**
		 * Hides the countdown, sets searchEnabled again and restores the search text's colour.
		 */
		@Override
		public void onFinish() {
			((RelativeLayout) activity.findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apTimeLayout"))).setVisibility(View.GONE);
			activity.searchEnabled = true;
			((TextView) activity.findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apTelNumSearch"))).setTextColor(0xFF0383B8);
		}

		/**
		 * Shows whole seconds left, rounded down, so 4300 ms displays 4.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			((TextView) activity.findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apTimeCount"))).setText(String
					.valueOf(millisUntilFinished / 1000));
		}
	}
}
