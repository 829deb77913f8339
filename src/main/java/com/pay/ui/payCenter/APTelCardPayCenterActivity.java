/*
 * Adapts the inherited phone-card pay screen to topping up Q coins. After the superclass has built
 * the screen, onCreate registers it, switches the account type to Q coins, sets a rate of 1 and
 * relabels the views to read in Q coins. doPay stores the amount only when checkInput passes, then
 * requests the token.
 */
package com.pay.ui.payCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pay.network.adapter.APSaveAdapter;
import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.tool.APTools;
import com.pay.ui.channel.APTelCardPayActivity;

public class APTelCardPayCenterActivity extends APTelCardPayActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pushActivity(this);
		
		accountType = APSaveAdapter.ACCOUNT_TYPE_QB;
		
		this.initRate(1);
		
		
		TextView textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinType"));
		textView.setText("充值Q币");
		
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinUnit"));
		textView.setVisibility(View.GONE);

		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apGameCoinRate"));
		textView.setText("1Q币=1元");
		
		// The prompt id here is apPayNumberPrompt, not the apPayNumPrompt used on the Q-card
		// screen.
		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumberPrompt"));
		textView.setText("充值数量:");

		textView = (TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayMoneyUnit"));
		textView.setText("Q币");
		
	}
	@Override
	protected void doPay(){
		if (this.checkInput()) {
			// The stored amount is saveNumber scaled by saveRate, not saveNumber alone.
			APDataInterface.singleton().setSaveNumber(String.valueOf(saveNumber * saveRate));
			this.getTokenAndSave();
		}
	}
}
