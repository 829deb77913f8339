/*
 * Runs a top-up screen where the user either picks a preset amount from a four-button radio group
 * or types a custom amount of up to six digits. The chosen amount is kept in payAmount and shown
 * in apPayMoneyText. initUI wires the listeners and ends by calling setRecoChannel, which
 * configures the three buy buttons depending on whether APChannelList reports a recommended
 * channel other than "qdqb" or "yb". Every buy handler rejects a zero amount with a toast, logs an
 * event through APDataReportManager and stores the amount in APDataInterface. It then either calls
 * one of the pay methods (fastPay, tenpayPay, bankPay, telCardPay, qCardPay) or opens
 * APPayCenterChannelActivity.
 */
package com.pay.ui.payCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pay.network.adapter.APSaveAdapter;
import com.pay.AndroidPay;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APTools;
import com.pay.ui.channel.APChannelList;
import com.pay.ui.channel.APRecoChannelActivity;
import com.pay.ui.wording.APTextConfig;

public class APPayCenterActivity extends APRecoChannelActivity{
	/**
	 * Assigned in initUI; the listeners that read it only run after initUI has finished.
	 */
	EditText payNumberInput;
	/**
	 * Starts at 30 and is shown at setup before any choice is made; 0 means no amount and blocks
	 * every buy button.
	 */
	int payAmount = 30;
	/**
	 * True once the custom field has been touched; onTextChanged then zeroes payAmount so a stale
	 * preset is never kept while the user types.
	 */
	boolean isCustomAmount = false;
	
	final void updatePayMoneyText() {
		TextView tx = (TextView)this.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayMoneyText"));
		tx.setText(String.valueOf(payAmount));
	}
	
	public void initUI(){
		Button backBtn = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBackBtn"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A tap on the background leaves custom-entry mode visually (keyboard, highlight, cursor,
		// delete button) but keeps payAmount unchanged.
		LinearLayout rootLayout = (LinearLayout)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apContentLayout"));
		rootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(payNumberInput.getWindowToken(), 0); 
				LinearLayout payLayout = (LinearLayout)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumLayout"));       
				payLayout.setBackgroundDrawable(getResources().getDrawable(
								APTools.reflectResouce(AndroidPay.game_R_className, "drawable", "ap_inputboxbg")));
				payNumberInput.setCursorVisible(false);
				ImageButton payNumDel = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
				payNumDel.setVisibility(View.GONE);
			}
		});
		RadioGroup numGrp = (RadioGroup)findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apNumGrp"));
		numGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps by child position: index 0 gives 10, 1 gives 30, 2 gives 50, 3 gives 100;
				// an id matching none of them keeps payAmount, yet the reset below still runs.
				if (checkedId == group.getChildAt(0).getId()) {
					payAmount = 10;
				}
				else if (checkedId == group.getChildAt(1).getId()) {
					payAmount = 30;
				}
				else if (checkedId == group.getChildAt(2).getId()) {
					payAmount = 50;
				}
				else if (checkedId == group.getChildAt(3).getId()) {
					payAmount = 100;
				}
				updatePayMoneyText();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(payNumberInput.getWindowToken(), 0); 
				// Must come before the setText below: with the flag false, onTextChanged does not
				// zero the preset just chosen. For example, picking 50 keeps payAmount at 50 while
				// the field empties.
				isCustomAmount = false;
				payNumberInput.setText("");
				payNumberInput.setCursorVisible(false);
				LinearLayout payLayout = (LinearLayout)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumLayout"));       
				payLayout.setBackgroundDrawable(getResources().getDrawable(
								APTools.reflectResouce(AndroidPay.game_R_className, "drawable", "ap_inputboxbg")));
				payNumberInput.setCursorVisible(false);
				ImageButton payNumDel = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
				payNumDel.setVisibility(View.GONE);
			}
		});
		updatePayMoneyText();

		payNumberInput = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumElse"));
		// Six characters cap the custom amount at 999999, which parseInt in afterTextChanged can
		// hold in an int.
		payNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		// amountTextWatcher is a field initialised at construction, so it already exists here.
		payNumberInput.addTextChangedListener(amountTextWatcher);
		payNumberInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				RadioGroup numGrp = (RadioGroup)findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apNumGrp"));
				// Touching the field deselects the presets. An empty field then shows 0 until
				// digits are typed, and a non-empty one keeps its parsed value.
				numGrp.clearCheck();
				if(payNumberInput.getText().toString().length() > 0){
					ImageButton button = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
					button.setVisibility(View.VISIBLE);
				}else{
					payAmount = 0;
				}
				// Set after clearCheck, so any reset done by the radio listener cannot leave
				// custom mode switched off.
				isCustomAmount = true;
				LinearLayout payLayout = (LinearLayout)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumLayout"));       
				payLayout.setBackgroundDrawable(getResources().getDrawable(
								APTools.reflectResouce(AndroidPay.game_R_className, "drawable", "ap_inputboxbg_high")));
					payNumberInput.setCursorVisible(true);
				updatePayMoneyText();
				// Returning false lets the EditText handle the touch itself, so it still takes
				// focus and shows the keyboard.
				return false;
			}
		});
		//充值金额清空按钮
		final ImageButton payNumDel = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
		payNumDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which hides this button; payAmount is
				// zeroed explicitly as well, in case custom mode is off.
				payNumberInput.setText("");
				payAmount = 0;
				updatePayMoneyText();
			}
		});
		
		if(payNumberInput.getText().toString().trim().length() == 0){
			payNumDel.setVisibility(View.GONE);
		}else{
			payNumDel.setVisibility(View.VISIBLE);
		}
		
		// Runs last, so the initial payAmount of 30 is what gets stored in APDataInterface at
		// setup.
		setRecoChannel(); 
	}

	private TextWatcher amountTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable ed) {
			// onTextChanged has already zeroed payAmount in custom mode, so only non-empty text
			// restores a value. Deleting from "12" gives 0 and then 1; deleting the last digit
			// leaves 0.
			if (ed.length() != 0) {
				ImageButton button = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
				button.setVisibility(View.VISIBLE);
				payAmount = Integer.parseInt(ed.toString());
				updatePayMoneyText();
				// Larger text size for entered digits, smaller (15) for the empty field.
				payNumberInput.setTextSize(19);
			}
			else {
				ImageButton payNumDel = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apPayNumDel"));
				payNumDel.setVisibility(View.GONE);
				payNumberInput.setTextSize(15);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
    		// Runs before afterTextChanged on every edit.
    		if(isCustomAmount){
    			payAmount = 0;
    			updatePayMoneyText();	
    		}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initUI, because every view there is looked up in this layout and used
		// without a null check.
		this.setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_paycenter"));
		accountType = APSaveAdapter.ACCOUNT_TYPE_QB;
		pushActivity(this); 
		APTextConfig.singleton().initActivity(this);
		APTextConfig.singleton().initPayCenterText();
		initUI();
	}
	
	/**
	 * Stores the current amount first, then fills the buttons. The recommended branch runs only
	 * when the recommendation flag is on and the channel id is neither "qdqb" nor "yb".
	 */
	protected void setRecoChannel() {
		APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
		if (APChannelList.singleton().getIsRecommend() && !APChannelList.singleton().getRecoChannelID().equals("qdqb") && !APChannelList.singleton().getRecoChannelID().equals("yb")) {
			final String recoID = APChannelList.singleton().getRecoChannelID();
			final String recoName = APChannelList.singleton().getRecoChannelName();
			String recoDisStr = APChannelList.singleton().getRecoChannelDiscount();
			Button button = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyTopBtn"));
			// The top button uses the channel's top label, while the support button below uses its
			// name plus any discount.
			button.setText(APChannelList.singleton().getRecoChannelNameTop());
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isReadyToRecharge = false;
					// The same guard appears in all five handlers: payAmount is re-read at click
					// time, so the latest preset or typed value is used.
					if (payAmount != 0) {
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						isReadyToRecharge = true;
					} else {
						ShowToastTips("请确认您的充值金额");
					}
					
					if (isReadyToRecharge) {
										
						// The top and support buttons differ only in the event name logged here
						// and below.
						APDataReportManager.getInstance().insertData("sdk.firstpage.topbuy", APSaveAdapter.ACCOUNT_TYPE_QB, null, APChannelList.singleton().getRecoChannelID(), null);
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						// Dispatch by channel id; an id other than these five logs the event but
						// starts no payment.
						if (recoID.equals("kj")) {
							fastPay(recoID, recoName);
						}
						else if (recoID.equals("cft")) {
							tenpayPay(recoID, recoName);
						}
						else if (recoID.equals("bank")) {
							bankPay(recoID, recoName);
						}
						else if (recoID.equals("mcard")) {
							telCardPay(recoID, recoName);
						}
						else if (recoID.equals("qqcard")) {
							qCardPay(recoID, recoName);
						}
					}
				}
			});
			Button btmbutton = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apSupportBtn"));
			// A discount of "100", a null or an empty one shows only the name. Otherwise "85" gives
			// the name followed by "(85)折".
			if (recoDisStr == null || recoDisStr.equals("100") || recoDisStr.length()==0) {
				btmbutton.setText(recoName);
			}
			else {
				btmbutton.setText(recoName + "(" + recoDisStr + ")" + "折");
			}
			btmbutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isReadyToRecharge = false;
					if (payAmount != 0) {
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						isReadyToRecharge = true;
					} else {
						ShowToastTips("请确认您的充值金额");
					}
					
					if (isReadyToRecharge) {
					
						APDataReportManager.getInstance().insertData("sdk.firstpage.bottombuy", APSaveAdapter.ACCOUNT_TYPE_QB, null, APChannelList.singleton().getRecoChannelID(), null);
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						if (recoID.equals("kj")) {
							fastPay(recoID, recoName);
						}
						else if (recoID.equals("cft")) {
							tenpayPay(recoID, recoName);
						}
						else if (recoID.equals("bank")) {
							bankPay(recoID, recoName);
						}
						else if (recoID.equals("mcard")) {
							telCardPay(recoID, recoName);
						}
						else if (recoID.equals("qqcard")) {
							qCardPay(recoID, recoName);
						}
					}
				}
			});
			Button bottombutton = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyBottomBtn"));
			// Labelled "all payment methods"; it opens the full channel list instead of the
			// recommended channel.
			bottombutton.setText("所有支付方式");
			bottombutton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isReadyToRecharge = false;
					if (payAmount != 0) {
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						isReadyToRecharge = true;
					} else {
						ShowToastTips("请确认您的充值金额");
					}
					
					if (isReadyToRecharge) {
						APDataReportManager.getInstance().insertData("sdk.firstpage.more", APSaveAdapter.ACCOUNT_TYPE_QB);
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						Intent intent = new Intent();
						intent.setClass(APPayCenterActivity.this, APPayCenterChannelActivity.class);
						startActivity(intent);
					}
				}
			});
		}else{
			// Without a usable recommendation, the bottom button is hidden, and both remaining
			// buttons read "pay now" and open the full channel list, logging different events.
			Button button = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyBottomBtn"));
			button.setVisibility(View.GONE);
			
			button = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBuyTopBtn"));
			button.setText("立即支付");
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isReadyToRecharge = false;
					if (payAmount != 0) {
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						isReadyToRecharge = true;
					} else {
						ShowToastTips("请确认您的充值金额");
					}
					if(isReadyToRecharge){
						APDataReportManager.getInstance().insertData("sdk.firstpage.toplist", APSaveAdapter.ACCOUNT_TYPE_QB);
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						Intent intent = new Intent();
						intent.setClass(APPayCenterActivity.this, APPayCenterChannelActivity.class);
						startActivity(intent); 
					}
					
				}
			});
			
			button = (Button)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apSupportBtn"));
			button.setText("立即支付");
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					boolean isReadyToRecharge = false;
					if (payAmount != 0) {
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						isReadyToRecharge = true;
					} else {
						ShowToastTips("请确认您的充值金额");
					}
					if(isReadyToRecharge){
						APDataReportManager.getInstance().insertData("sdk.firstpage.bottombuy", APSaveAdapter.ACCOUNT_TYPE_QB);
						APDataInterface.singleton().setSaveNumber(String.valueOf(payAmount));
						Intent intent = new Intent();
						intent.setClass(APPayCenterActivity.this, APPayCenterChannelActivity.class);
						startActivity(intent); 
					}
					
				}
			});
		}
		
	}
}
