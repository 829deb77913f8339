/*
 * Adapts the phone-card payment screen for buying game currency. On creation it registers the
 * activity, reads the account type and rate from the shared APDataInterface singleton, hides the
 * account icon and fills the coin name, unit and rate labels. On pay it stores the amount scaled
 * by the rate before requesting a token.
 */
package com.pay.ui.payGame;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.tool.APTools;
import com.pay.ui.channel.APTelCardPayActivity;

public class APTelCardPayGameActivity extends APTelCardPayActivity {

	@Override
	protected void doPay() {

		if (checkInput()) {
			// Stores the product of saveNumber and saveRate as text. For example, saveNumber 10
			// and saveRate 10 store "100". This runs only when checkInput accepts the input.
			APDataInterface.singleton().setSaveNumber(String.valueOf(saveNumber * saveRate));
			getTokenAndSave();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushActivity(this);

		accountType = APDataInterface.singleton().getAcctType();
		// getRate must hold a decimal integer string, or parseInt throws NumberFormatException and
		// creation fails. The same string also feeds the rate label below, so rate "10" with unit
		// "G" shows "10G=1元".
		initRate(Integer.parseInt(APDataInterface.singleton().getRate()));
		ImageView accountTypeIcon = (ImageView) findViewById(APTools
				.reflectResouce(AndroidPay.game_R_className, "id",
						"apAccountIcon"));
		accountTypeIcon.setVisibility(View.GONE);

		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apGameCoinType")))
				.setText(APDataInterface.singleton().getOfferName());
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apGameCoinUnit")))
				.setText(APDataInterface.singleton().getUnit());

		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apGameCoinRate")))
				.setText(APDataInterface.singleton().getRate()
						+ APDataInterface.singleton().getUnit() + "=1元");
		((TextView) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyUnit")))
				.setText(APDataInterface.singleton().getUnit());

	}
}
