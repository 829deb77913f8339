/*
 * Adapts the inherited Q-card pay screen to topping up Q coins. After the superclass has built the
 * screen, onCreate switches the account type to Q coins and sets a rate of 1.0. It then relabels
 * the screen to read as Q coins at one yuan each, hiding the game-coin unit. doPay replaces the
 * inherited payment step.
 */
package com.pay.ui.payCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pay.network.adapter.APSaveAdapter;
import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.tool.APTools;
import com.pay.ui.channel.APQCardPayActivity;

public class APQCardPayCenterActivity extends APQCardPayActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushActivity(this);
		accountType = APSaveAdapter.ACCOUNT_TYPE_QB;
		
		// The 1.0 rate matches the one-to-one label written to apGameCoinRate below.
		this.initRate(1.0F);
		
		// Runs after super.onCreate because each lookup is cast and used straight away, so the
		// layout must already be in place.
		TextView textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinType"));
		textView.setText("充值Q币");
		
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinUnit"));
		textView.setVisibility(View.GONE);

		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinRate"));
		textView.setText("1Q币=1元");
		
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumPrompt"));
		textView.setText("充值数额:");
		
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apAppUnit"));
		textView.setText("Q币");
		
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayMoneyUnit"));
		textView.setText("元");
	}
	
	@Override
	protected void doPay(){
		// Stores the checked saveNumber in APDataInterface before requesting the token.
		if (checkInput()) {
			// saveNumber is stored without scaling, unlike the phone-card screen, which multiplies
			// it by saveRate.
			APDataInterface.singleton().setSaveNumber(String.valueOf(saveNumber));
			getTokenAndSave();
		}
	}
}
