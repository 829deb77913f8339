/*
 * Runs a QQ-card top-up screen. onCreate loads the layout and wordings, marks the channel and
 * joins the pay-screen stack; initUI then wires the buttons and the amount field. Typing updates
 * saveNumber and the shown cost. checkInput validates the fields in order, and doSave sends the
 * card, the amount and the truncated cost through APSaveAdapter, whose answer goes to the base
 * saveHandler.
 */
package com.pay.ui.channel;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.network.adapter.APSaveAdapter;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APTools;
import com.pay.ui.wording.APTextConfig;

/**
 * Payment screen for QQ cards, registered as channel 4. The amount is typed in; the card is
 * charged saveNumber / saveRate.
 */
public class APQCardPayActivity extends APRecoChannelActivity {
	/**
	 * Amount typed into apPayNumEdit; it is 0 while the field is empty.
	 */
	protected int saveNumber = 0;
	/**
	 * Divisor from amount to cost, set by initRate. With the default 1, any whole amount passes
	 * the multiple check.
	 */
	protected float saveRate = 1;

	private EditText edit(String name) {
		return (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", name));
	}

	/**
	 * Checks run in order: card number, password, amount, then the amount against the rate.
	 */
	protected boolean checkInput() {
		if (edit("apQCardNumEdit").getText().toString().trim().length() == 0) {
			ShowToastTips("请输入QQ卡卡号");
			return false;
		} else if (edit("apQCardPWDEdit").getText().toString().trim().length() == 0) {
			ShowToastTips("请输入QQ卡密码");
			return false;
		} else if (saveNumber == 0) {
			ShowToastTips("请输入充值数额");
			return false;
		}
		return isValidSaveNumber();
	}

	protected boolean isValidSaveNumber() {
		// Float remainder: amount 25 at rate 10 leaves 5 and fails, while 30 leaves 0 and passes.
		// The toast prints the rate as a float, for example 10.0.
		if (saveNumber % saveRate == 0) {
			return true;
		}
		ShowToastTips("充值数额必须为" + saveRate + "的整数倍");
		return false;
	}

	protected void doPay() {

	}

	protected void doSave() {
		APDataReportManager.getInstance().insertData("sdk.qcard.buy", accountType, APDataInterface.singleton().getTokenId(), null, null);
		// The cost is cut to an int, so amount 30 at rate 10 sends 3. The wait dialog is shown
		// after the request starts and is closed by saveHandler.
		new APSaveAdapter(saveHandler, 0).startServiceQQCard(String.valueOf(saveNumber),
				edit("apQCardPWDEdit").getText().toString().trim(), APDataInterface.singleton().getPf(),
				(int) (saveNumber / saveRate), vc, edit("apQCardNumEdit").getText().toString().trim());
		waitDialog.show();
	}

	protected void initRate(float rate) {
		this.saveRate = rate;
	}

	/**
	 * Shows the unrounded float quotient, so 30 at rate 10 reads 3.0.
	 */
	protected void refreshCost() {
		((TextView) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayMoneyText")))
				.setText(String.valueOf(saveNumber / saveRate));
	}

	protected void initUI() {
		View.OnClickListener buy = new View.OnClickListener() {
			public void onClick(View v) {
				doPay();
			}
		};
		((Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyTopBtn"))).setOnClickListener(buy);
		((Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyBottomBtn"))).setOnClickListener(buy);
		((Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBackBtn"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		edit("apPayNumEdit").addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// An empty field maps to 0, which checkInput reports as no amount entered.
				saveNumber = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
				refreshCost();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initUI looks its views up.
		this.setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_qcard_pay"));
		APTextConfig.singleton().initActivity(this);
		APTextConfig.singleton().initQCardPayText();
		this.curChannel = APSaveAdapter.CHANEL_QQCARD;
		// Joining the stack lets popActivity close this screen together with the others after a
		// lost login.
		this.pushActivity(this);
		initUI();
	}
}
