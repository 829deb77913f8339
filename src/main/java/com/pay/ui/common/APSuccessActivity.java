/*
 * Shows the result screen after a successful top-up. It reads the "from" type and the "ch" channel
 * from the launching intent's extras. From these it chooses the two report action names and, for
 * "qcard", whether only part of the amount was added. onCreate fills those fields and then calls
 * initUI, which fills the amount and unit views and wires two buttons that report the chosen
 * action with fromType before leaving the screen.
 */
package com.pay.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.AndroidPay.APLaunchRootViewOption;
import com.pay.api.APPayGameService;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APTools;
import com.pay.ui.payGame.APPayGameActivity;
import com.pay.ui.payGame.APPayGameAmtActivity;

public class APSuccessActivity extends APActivity{
	/**
	 * Stays empty when fromType is outside 0–3 or "ch" matches no branch, and the empty string is
	 * then what the buttons report.
	 */
	String toGameAction ="";
	String continueAction="";
	/**
	 * Read from the "from" extra in onCreate. Types 0 and 1 use the data interface's unit and
	 * return to the previous screen; other values use a fixed unit label and restart the root pay
	 * screen.
	 */
	int fromType;
	protected void initUI() {
		TextView tittle =(TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTittle")));
		tittle.setText("支付中心");
		
		TextView buyNum =(TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyNum")));
		buyNum.setText(APDataInterface.singleton().getRealSaveNumber());
		
		TextView buyUnit = (TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyUnit")));
		if(fromType == 0 || fromType==1)
			buyUnit.setText(APDataInterface.singleton().getUnit());
		else
			buyUnit.setText("Q币");
		
		Button backGame =(Button)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBackGame")));
		backGame.setText("返回游戏");
		backGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				APDataReportManager.getInstance().insertData(toGameAction, fromType);
				APPayGameService.PayGameServiceCallBack(0, "");
				popActivity();
			}
		});
		
		Button backBuy =(Button)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBackBuy")));
		backBuy.setText("继续充值");
		backBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				APDataReportManager.getInstance().insertData(continueAction, fromType);
				if(fromType == 0 || fromType == 1)//0、1 返回上一页，其他返回充值页面
				{
					APSuccessActivity.this.finish();
				}
				else
				{
					Intent it = new Intent();
					
					// Only APPayGameView picks APPayGameActivity; APPayGameWithAmtView and every
					// other option open APPayGameAmtActivity.
					if(AndroidPay.singleton().firstLaunchView == APLaunchRootViewOption.APPayGameView)
						it.setClass(APSuccessActivity.this, APPayGameActivity.class);
					else if(AndroidPay.singleton().firstLaunchView == APLaunchRootViewOption.APPayGameWithAmtView)
						it.setClass(APSuccessActivity.this, APPayGameAmtActivity.class);
					else
						it.setClass(APSuccessActivity.this, APPayGameAmtActivity.class);
					
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it, this one included, are finished instead of a new copy
					// being stacked.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					APSuccessActivity.this.startActivity(it);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_pay_success") );
		pushActivity(this);
		// The launching intent must carry extras with "from", and for types 0 to 3 also a non-null
		// "ch", since both are read without checks.
		Bundle extras = getIntent().getExtras();
		
		fromType = extras.getInt("from");
		
		
		TextView tips =(TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTips1")));
		tips.setText("已成功充值");
		
		
		if(fromType == 0 || fromType==1){
			String ch =extras.getString("ch");
			
			if(ch.equals("acct")){
				toGameAction ="sdk.acct.togame";
				continueAction = "sdk.acct.continue";
				
			}else if(ch.equals("yb")){
				toGameAction ="sdk.yb.togame";
				continueAction = "sdk.yb.continue";
				
			}else if(ch.equals("qcard")){
				
				toGameAction ="sdk.qcard.togame";
				continueAction = "sdk.qcard.continue";
				
				
				String newQcardBalanceNum =extras.getString("count");
				//余额不足
				if(!newQcardBalanceNum.equals(APDataInterface.singleton().getSaveNumber())){
					tips.setText("QQ卡余额不足，仅充入"+newQcardBalanceNum+APDataInterface.singleton().getUnit()); 
					((TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyNum")))).setVisibility(View.GONE);
					((TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyUnit")))).setVisibility(View.GONE);
					
				}
				
			}
		}else if(fromType==2 ||fromType==3){
			String ch =extras.getString("ch");
			if(ch.equals("qcard")){
				toGameAction ="sdk.qcard.togame";
				continueAction = "sdk.qcard.continue";
				
				String newQcardBalanceNum =extras.getString("count");
				//余额不足
				if(!newQcardBalanceNum.equals(APDataInterface.singleton().getSaveNumber())){
					tips.setText("QQ卡余额不足，仅充入"+newQcardBalanceNum+"Q币"); 
					((TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyNum")))).setVisibility(View.GONE);
					((TextView)(findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyUnit")))).setVisibility(View.GONE);
					
				}
			}
			
		}
		
		
		
		
		
		// Runs last because initUI reads fromType to pick the unit; the button listeners read the
		// action fields only when clicked.
		initUI();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back only finishes the screen, with no data report and no PayGameServiceCallBack,
			// unlike the return-to-game button.
			this.finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	
	

}
