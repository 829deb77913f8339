/*
 * An activity where the player enters, or only sees, the number of game coins to buy, sees the
 * money it costs at the exchange rate, and goes on to pay. onCreate shows a wait dialog and starts
 * a buy-info request whose reply arrives in buyInfoHandler; on success that fills the coin labels,
 * wires the buy buttons in setRecoChannel and fetches a key. The field amount is shared state: the
 * text watcher, touch listener and delete button write it, and every buy button reads it. Each
 * button checks that amount is nonzero and a whole multiple of the rate, stores it with
 * setSaveNumber, then calls a channel pay method or opens APPayGameChannelActivity. The back key
 * and the back button report code 0 with an empty message and finish.
 */
package com.pay.ui.payGame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.network.adapter.APGetBuyInfoAdapter;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APLog;
import com.pay.tool.APTools;
import com.pay.ui.channel.APChannelList;
import com.pay.ui.channel.APRecoChannelActivity;
import com.pay.ui.common.APDialogActivity;
import com.pay.ui.wording.APTextConfig;

public class APPayGameAmtActivity extends APRecoChannelActivity {

	/**
	 * Hides the default-amount layout so this screen shows only its own amount input or fixed
	 * amount.
	 */
	public void hideView() {

		findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id",
				"apDefaultPayNumLayout")).setVisibility(View.GONE);

	}

	/**
	 * Coin count the buttons validate; initUI parses it from the saved number, and edits to the
	 * field replace it.
	 */
	int amount = 0;
	EditText amountEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_paygame"));
		pushActivity(this);
		this.getInitAppInfo();
		APTextConfig.singleton().initActivity(this);
		APTextConfig.singleton().initPayGameText();
		initUI();
	}

	@Override
	protected void onStart() {

		// Writes the current amount back to the shared save number. On the first start this is the
		// value initUI just parsed; after returning from a later screen it is the edited amount.
		APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed (true is returned) and reported like a cancel; every other key goes to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			APPayGameService.PayGameServiceCallBack(0, "");
			finish();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Receives the buy-info reply. Its ret value chooses among filling the screen, the login-error
	 * path, or closing with the error.
	 */
	private Handler buyInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			int ret;
			String message;

			Bundle b = msg.getData();
			ret = b.getInt("ret");
			message = b.getString("msg");
			// The dialog shown in getInitAppInfo is dismissed whatever the result.
			waitDialog.dismiss();
			APLog.i("APPayGameActivity", "ret = " + ret + ",msg=" + msg);
			if (ret == 0) {
				((TextView) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id",
						"apGameCoinType")))
						.setText(APDataInterface.singleton().getOfferName());
				((TextView) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id",
						"apGameCoinUnit")))
						.setText(APDataInterface.singleton().getUnit());
				((TextView) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apGameUnit")))
						.setText(APDataInterface.singleton().getUnit());
				((TextView) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id",
						"apGameCoinRate")))
						.setText(APDataInterface.singleton().getRate()
								+ APDataInterface.singleton().getUnit() + "=1元");
					((TextView) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apPayAmtUnit")))
							.setText(APDataInterface.singleton().getUnit());
				((TextView) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apAppUnit")))
						.setText(APDataInterface.singleton().getUnit());
				// Runs after the labels are set so the buttons and money text use the rate and
				// unit just loaded.
				setRecoChannel();
				updateMoneyText();

				// A stored key is reused through getCryptoKey only when isChangeKey is 0 or below
				// and the key is non-empty. Example: isChangeKey 1 calls getSecretKey even if a
				// key is stored.
				int changekey = b.getInt("isChangeKey");
				if (changekey <= 0
						&& (APAppDataInterface.singleton().getSecretKey()
								.length() > 0))
				{
					getCryptoKey();
				} else {
					getSecretKey();
				}

			} else if (ret == 1018) {
				// A ret of 1018 is handed to loginErrorProgress and the activity stays open.
				loginErrorProgress();
			} else {
				ShowToastTips(message);
				APPayGameService.PayGameServiceCallBack(ret, message);
				finish();
			}
		}

	};

	// 按兑换比例把游戏币数量换算成金额并显示
	final void updateMoneyText() {
		// The rate is parsed as an int but held in a float, so the division keeps fractions.
		// Example: amount 150, rate 10 shows 15.0; amount 5, rate 10 shows 0.5.
		float rate = Integer.parseInt( APDataInterface.singleton().getRate());
		// With a rate of 0 the money text keeps its previous value.
		if(rate != 0){
			float money = amount / rate;
			TextView moneyText = (TextView) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayMoneyText"));
			moneyText.setText(String.valueOf(money));
		}
	}

	protected void getInitAppInfo() {
		// The dialog stays up until buyInfoHandler dismisses it.
		waitDialog.show();
		APGetBuyInfoAdapter adapter = new APGetBuyInfoAdapter(buyInfoHandler, 0);
		adapter.startService();// 开启网络请求
	}

	private TextWatcher amountWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			// A field with digits shows the delete button and the larger text size; an empty field
			// shows the smaller size and leaves amount unchanged here.
			if (s.length() != 0) {

				ImageButton b = (ImageButton) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apPayNumEditDel"));
				b.setVisibility(View.VISIBLE);
				// The six-character length filter set in initUI keeps the text short enough to
				// parse into an int.
				amount = Integer.parseInt(s.toString());
				updateMoneyText();
				amountEdit.setTextSize(19);
			} else {

				ImageButton b = (ImageButton) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apPayNumEditDel"));
				b.setVisibility(View.GONE);
				amountEdit.setTextSize(15);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Characters are removed from position 0 and nothing is inserted. Removing them all
			// empties the field. afterTextChanged does not reset amount on empty text, so the
			// reset happens here. For longer text, afterTextChanged runs next and reparses the
			// rest. Example: deleting "1" from "15" ends with amount 5.
			if (start == 0 && before > 0 && count == 0) {

				amount = 0;
				updateMoneyText();
			}

		}

	};

	public void initUI() {
		// Runs before any other view is wired so the default-amount layout never shows.
		hideView();

		Button backBtn = (Button) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBtn"));
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				APPayGameService.PayGameServiceCallBack(0, "");
				finish();
			}

		});
		
		LinearLayout contentLayout = (LinearLayout)findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apContentLayout"));
		// A tap outside the field ends editing: it closes the keyboard, restores the normal box
		// background, and hides the delete button and cursor.
		contentLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(amountEdit.getWindowToken(),0);
				LinearLayout ll = (LinearLayout) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apPayNumEditLight"));
				ll.setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(
						AndroidPay.game_R_className, "drawable","ap_inputboxbg")));
				ImageButton delBtn = (ImageButton) findViewById(APTools.reflectResouce(
						AndroidPay.game_R_className, "id", "apPayNumEditDel"));
				delBtn.setVisibility(View.GONE);
				amountEdit.setCursorVisible(false);
			}
		
		});
		
		
		

		String amt = APDataInterface.singleton().getSaveNumber();
		// Amount comes from the saved number before any reply arrives, so setRecoChannel and the
		// money text start from it.
		amount = Integer.parseInt(amt);
		
		amountEdit = (EditText) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumEdit"));
		// When the amount may change, the edit field is shown; otherwise the fixed-amount text is
		// shown instead.
		if(APDataInterface.singleton().getIsAmtChange()){
			
			findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apAmtNotChangeLayout")).setVisibility(View.GONE);
			APDataInterface apdi = APDataInterface.singleton();
			// The text is set before the watcher is added, so this fill does not reach the
			// watcher; amount was already parsed above.
			amountEdit.setText(apdi.getSaveNumber());
			amountEdit.setTextSize(19);
			InputFilter[] filters = {new InputFilter.LengthFilter(6)};
			amountEdit.setFilters(filters);
			amountEdit.addTextChangedListener(amountWatcher);
			amountEdit.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Touching an empty field forces amount to 0 so an earlier value cannot be
					// paid.
					if(amountEdit.getText().toString().length() > 0){
						
						ImageButton btn = (ImageButton) findViewById(APTools.reflectResouce(
								AndroidPay.game_R_className, "id", "apPayNumEditDel"));
						btn.setVisibility(View.VISIBLE);
					}else{
						amount = 0;
					}
					amountEdit.setCursorVisible(true);
					LinearLayout ll = (LinearLayout) findViewById(APTools.reflectResouce(
							AndroidPay.game_R_className, "id", "apPayNumEditLight"));
					ll.setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(
							AndroidPay.game_R_className, "drawable","ap_inputboxbg_high")));
					// Returning false lets the EditText still handle the touch, so it takes focus
					// and opens the keyboard.
					return false;
				
				}

			});
			
			updateMoneyText();
	
			ImageButton delBtn = (ImageButton) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayNumEditDel"));
			delBtn.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					
					// Clearing the text alone does not make afterTextChanged reset amount, so
					// amount is zeroed and the money text refreshed here as well.
					amountEdit.setText("");
					amount = 0;
					updateMoneyText();
				}
				
			});
		}else if(!APDataInterface.singleton().getIsAmtChange()){
			
			// Read-only mode: the editable layout is hidden and the saved number with its unit is
			// shown as plain text.
			findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayAppNumLayout")).setVisibility(View.GONE);
			((TextView) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayAmtText"))).setText(APDataInterface.singleton().getSaveNumber());
			((TextView) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayAmtUnit"))).setText(APDataInterface.singleton().getUnit());
		}
		// Runs in both modes: the cursor and delete button stay hidden until the field is touched.
		amountEdit.setCursorVisible(false);
		ImageButton delBtn = (ImageButton) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumEditDel"));
		delBtn.setVisibility(View.GONE);
	}

	protected void setRecoChannel() {

		// Saves amount first so the shared save number matches the screen before any channel is
		// chosen.
		APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
		// With a recommended channel, the top and support buttons pay through it directly and the
		// bottom button opens the full list; otherwise both top and support open the list.
		if (APChannelList.singleton().getIsRecommend()) {
			final String recoChannelID = APChannelList.singleton().getRecoChannelID();
			final String recoChannelName = APChannelList.singleton()
					.getRecoChannelName();
			String recoChannelDiscount = APChannelList.singleton()
					.getRecoChannelDiscount();
			accountType = APDataInterface.singleton().getAcctType();
			Button b = (Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuyTopBtn"));
			b.setText(APChannelList.singleton().getRecoChannelNameTop());
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean amtValid, numValid;

					if (amount != 0) {

						// The check uses float remainder. Example: rate 10, amount 25 leaves 5 and
						// shows a toast naming the rate; amount 30 leaves 0 and passes.
						if (amount % Float.parseFloat(APDataInterface.singleton().getRate()) == 0) {
							numValid = true;
						} else {
							ShowToastTips("充值金额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
							numValid = false;
						}

						if (numValid) {
							APDataInterface.singleton().setSaveNumber(
									String.valueOf(amount));
							amtValid = true;
						} else {
							amtValid = false;
						}
					} else {

						ShowToastTips("请确认您的充值金额");
						amtValid = false;
					}

					if(amtValid){

						// 数据上报
						APDataReportManager.getInstance().insertData(
								"sdk.firstpage.topbuy", 0, null, 
								APChannelList.singleton().getRecoChannelID(),
								null);
						
						// Sets the shared static flag on APDialogActivity before the pay method
						// runs. An ID matching no branch below starts no payment.
						APDialogActivity.isFromReco = true;
						if (recoChannelID.equals("kj")) {
							fastPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("cft")) {
							tenpayPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("qdqb")) {
							accountPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("bank")) {
							bankPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("mcard")) {
							telCardPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("qqcard")) {
							qCardPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("yb")) {
							ybPay(recoChannelID, recoChannelName);
						}
					}
				}

			});
			Button recobtn = (Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apSupportBtn"));
			// The discount is added in parentheses only when it is present, non-empty and not
			// "100". Example: discount "95" shows the name, then (95), then the suffix.
			if (!(recoChannelDiscount == null
					|| recoChannelDiscount.equals("100") || recoChannelDiscount
					.length() == 0)) {
				recobtn.setText(recoChannelName + "(" + recoChannelDiscount + ")" + "折");
			} else {
				recobtn.setText(recoChannelName);
			}
			recobtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean amtValid, numValid;

					if (amount != 0) {

						if (amount % Float.parseFloat(APDataInterface.singleton().getRate()) == 0) {
							numValid = true;
						} else {
							ShowToastTips("充值金额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
							numValid = false;
						}

						if (numValid) {
							APDataInterface.singleton().setSaveNumber(
									String.valueOf(amount));
							amtValid = true;
						} else {
							amtValid = false;
						}
					} else {

						ShowToastTips("请确认您的充值金额");
						amtValid = false;
					}

					if(amtValid){

						// Same checks and dispatch as the top button, but this click sends no data
						// report.
						APDialogActivity.isFromReco = true;
						APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
						
						if (recoChannelID.equals("kj")) {
							fastPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("cft")) {
							tenpayPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("qdqb")) {
							accountPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("bank")) {
							bankPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("mcard")) {
							telCardPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("qqcard")) {
							qCardPay(recoChannelID, recoChannelName);
						} else if (recoChannelID.equals("yb")) {
							ybPay(recoChannelID, recoChannelName);
						}
					}
				}
			});

			Button bottomBtn = (Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuyBottomBtn"));
			bottomBtn.setText("所有支付方式");
			bottomBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean amtValid, numValid;

					if (amount != 0) {

						if (amount % Float.parseFloat(APDataInterface.singleton().getRate()) == 0) {
							numValid = true;
						} else {
							ShowToastTips("充值金额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
							numValid = false;
						}

						if (numValid) {
							APDataInterface.singleton().setSaveNumber(
									String.valueOf(amount));
							amtValid = true;
						} else {
							amtValid = false;
						}
					} else {

						ShowToastTips("请确认您的充值金额");
						amtValid = false;
					}

					if(amtValid){

						// The full channel list reads the amount from the save number just stored.
						APDataReportManager.getInstance().insertData("sdk.firstpage.more", 0);
						APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
						Intent intent = new Intent();
						intent.setClass(APPayGameAmtActivity.this,
								APPayGameChannelActivity.class);
						startActivity(intent);
					}
				}

			});

		} else {
			((Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuyBottomBtn")))
					.setVisibility(View.GONE);
			// Without a recommended channel the bottom button is hidden, and top and support do
			// the same thing, differing only in the report key sent.
			Button topBtn = (Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apBuyTopBtn"));
			topBtn.setText("立即支付");

			topBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean amtValid, numValid;

					if (amount != 0) {

						if (amount % Float.parseFloat(APDataInterface.singleton().getRate()) == 0) {
							numValid = true;
						} else {
							ShowToastTips("充值金额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
							numValid = false;
						}

						if (numValid) {
							APDataInterface.singleton().setSaveNumber(
									String.valueOf(amount));
							amtValid = true;
						} else {
							amtValid = false;
						}
					} else {

						ShowToastTips("请确认您的充值金额");
						amtValid = false;
					}

					if(amtValid){

						APDataReportManager.getInstance().insertData("sdk.firstpage.toplist", 0);
						APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
						Intent intent = new Intent();
						intent.setClass(APPayGameAmtActivity.this,
								APPayGameChannelActivity.class);
						startActivity(intent);
					}
				}
			});

			Button recobtn = (Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apSupportBtn"));
			recobtn.setText("立即支付");
			recobtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean amtValid, numValid;

					if (amount != 0) {

						if (amount % Float.parseFloat(APDataInterface.singleton().getRate()) == 0) {
							numValid = true;
						} else {
							ShowToastTips("充值金额必须为" + APDataInterface.singleton().getRate() + "的整数倍");
							numValid = false;
						}

						if (numValid) {
							APDataInterface.singleton().setSaveNumber(
									String.valueOf(amount));
							amtValid = true;
						} else {
							amtValid = false;
						}
					} else {

						ShowToastTips("请确认您的充值金额");
						amtValid = false;
					}

					if(amtValid){

						APDataReportManager.getInstance().insertData("sdk.firstpage.more", 0);
						APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
						Intent intent = new Intent();
						intent.setClass(APPayGameAmtActivity.this,
								APPayGameChannelActivity.class);
						startActivity(intent);
					}
				}
			});
		}

	}
}
