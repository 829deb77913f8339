/*
 * A card-payment screen for game coins built on APQCardPayActivity. onCreate sets the account type
 * and the rate, hides the account icon, and relabels the coin name, unit, rate and money-unit
 * text. isValidSaveNumber and doPay then apply the game rate and save the amount before the token
 * request.
 */
package com.pay.ui.payGame;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.tool.APTools;
import com.pay.ui.channel.APQCardPayActivity;

public class APQCardPayGameActivity extends APQCardPayActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pushActivity(this);
		
		accountType = APDataInterface.singleton().getAcctType();
		
		// The rate must parse as an integer here; initRate receives that number.
		initRate(Integer.parseInt (APDataInterface.singleton().getRate()));

	
		((ImageView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apAccountIcon"))).setVisibility(View.GONE);
		
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apGameCoinType"))).setText(APDataInterface.singleton().getOfferName());
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apGameCoinUnit"))).setText(APDataInterface.singleton().getUnit());
		
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apGameCoinRate"))).setText(APDataInterface.singleton().getRate()+APDataInterface.singleton().getUnit()+"=1Q币");
		
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apPayNumPrompt"))).setText("充值数额:");
		
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apAppUnit"))).setText(APDataInterface.singleton().getUnit());
		((TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apPayMoneyUnit"))).setText("Q币");
		
	}
	@Override
	protected boolean isValidSaveNumber() {
		boolean numValid = false;
		float rate = Float.parseFloat(APDataInterface.singleton().getRate());
		// Float remainder of the entered number by the rate. Example: rate 10, saveNumber 25
		// leaves 5, so a toast naming the rate is shown and false is returned; 30 returns true.
		if (saveNumber % rate == 0) {
			numValid = true;
		} else {
			this.ShowToastTips("充值数额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
			numValid = false;
		}
		return numValid;
	}
	@Override
	protected void doPay() {
		
		// Only when checkInput passes is saveNumber stored in the shared APDataInterface, so the
		// token request and later steps read the value entered here.
		if ( checkInput() )
		{
			APDataInterface.singleton().setSaveNumber(String.valueOf(saveNumber));
			getTokenAndSave ();//接口请求
		
		}	}
}
