/*
 * Runs the screen where a player picks how much game currency to buy and then starts a payment.
 * onCreate shows the layout, starts a buy-info request whose reply reaches resultHandler, and then
 * wires up the input controls in initUI. The reply fills the currency labels and the preset amount
 * buttons, then calls setRecoChannel to label and wire the buy buttons. Radio buttons, the custom
 * input box, the clear button and the text watcher all write the shared amount string, and
 * refreshAmountText turns it into a price. Every buy button checks amount against the exchange
 * rate and either calls a channel-specific pay method or opens APPayGameChannelActivity.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;

/**
 * waitDialog, accountType, ShowToastTips, pushActivity, loginErrorProgress, the key getters and
 * the per-channel pay methods are used here but not declared here, so they come from the
 * superclass chain.
 */
public class APPayGameActivity extends APRecoChannelActivity {

	/**
	 * 输入的金额
	 * */
	String amount = "";
	/**
	 * 输入框
	 * */
	EditText amountEdit;
	/**
	 * 是否是自定义输入
	 * */
	boolean customInput = false;

	/**
	 * 购买界面加载请求发送 网络请求回调处理
	 * */
	private Handler resultHandler = new Handler() {

		// Reads the result code from the message's data bundle under "ret". The wait dialog opened
		// in getInitAppInfo is dismissed before branching, so it closes on success and on failure
		// alike.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int ret = bundle.getInt("ret");
			waitDialog.dismiss();

			APLog.i("APPayGameActivity", "ret = " + ret + ",msg=" + msg);

			// On success the labels are filled from the shared APDataInterface singleton, which
			// the buy-info request is expected to have populated.
			if (ret == 0) {
				TextView txt = (TextView) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apGameCoinType"));
				txt.setText(APDataInterface.singleton().getOfferName());
				TextView coinUnit = (TextView) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apGameCoinUnit"));
				coinUnit.setText(APDataInterface.singleton().getUnit());

				TextView unit = (TextView) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apGameUnit"));
				unit.setText(APDataInterface.singleton().getUnit());

				TextView gamerate = (TextView) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apGameCoinRate"));
				// With rate "10" and unit "U", the label reads "10U=1元". The same rate string is
				// parsed again by refreshAmountText and by the buy checks.
				gamerate.setText(APDataInterface.singleton().getRate()
						+ APDataInterface.singleton().getUnit() + "=1元");
				final APDataInterface dataInterface = APDataInterface
						.singleton();
				// 金额
				final ArrayList<String> amountOptions = dataInterface
						.getRecoQautity();
				final RadioGroup amountGroup = (RadioGroup) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apNumGrp"));
				// Child i of the group gets option i as its label, so the layout must have at
				// least as many RadioButton children as there are options.
				for (int i = 0; i < amountOptions.size(); i++) {
					RadioButton radioButton = (RadioButton) amountGroup
							.getChildAt(i);
					radioButton.setText(amountOptions.get(i));
				}
                // With exactly four options all four buttons stay visible. Any other count hides
                // the fourth button and the listener handles only three.
                if(amountOptions.size()==4)
                {
                	 // getDefQautity is a child index, not an amount. "1" checks the second
                	 // button, and amount takes that button's label, such as "60".
                	 RadioButton def_amt = (RadioButton) amountGroup
             				.getChildAt(Integer.parseInt(dataInterface.getDefQautity()));
            		 def_amt.setChecked(true);
            		 amount = def_amt.getText().toString();

                	// customInput is cleared before the box is emptied. setText("") then fires
                	// onTextChanged with customInput already false, so it does not reset amount to
                	// "0" over the option just chosen.
                	amountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                		public void onCheckedChanged(RadioGroup group, int checkedId) {
                			customInput = false;
                			// A checkedId of -1, which clearCheck sends, matches no child. amount
                			// keeps its old value and only the keyboard and box styling below are
                			// reset.
                			if (checkedId == amountGroup.getChildAt(0).getId()) {
                				amount = amountOptions.get(0);
                				amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
                			} else if (checkedId == amountGroup.getChildAt(1).getId()) {
                				amount = amountOptions.get(1);
                				amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
                			} else if (checkedId == amountGroup.getChildAt(2).getId()) {
                				amount = amountOptions.get(2);
                				amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
                			} else if (checkedId == amountGroup.getChildAt(3).getId()) {
                				amount = amountOptions.get(3);
                				amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
                			}
                			refreshAmountText();
                			// Closes the keyboard and returns the custom box to its idle look,
                			// with the plain background, no clear button and no cursor, because a
                			// preset was chosen.
                			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                			inputManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                			((LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseLight"))).setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className, "drawable","ap_inputboxbg")));
                			((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.GONE);
                			amountEdit.setCursorVisible(false);
                			amountEdit.setCursorVisible(false);
                		}
                	});
                }
                else
                {
                   // In this branch the fourth child is hidden and the default index must point to
                   // one of the first three buttons.
                   RadioButton def_amt_x = (RadioButton) amountGroup
           				.getChildAt(3);
           		 def_amt_x.setVisibility(View.GONE);
               	 RadioButton def_amt = (RadioButton) amountGroup
         				.getChildAt(Integer.parseInt(dataInterface.getDefQautity()));
       		 def_amt.setChecked(true);
       		 amount = def_amt.getText().toString();
           	    amountGroup.setOnCheckedChangeListener(new
           	    		  RadioGroup.OnCheckedChangeListener() {

           		 public void onCheckedChanged(RadioGroup group, int checkedId) {
           			customInput = false;
           			 if (checkedId == amountGroup.getChildAt(0).getId()) {
           				 amount = amountOptions.get(0);
           				 amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
           			 } else if (checkedId == amountGroup.getChildAt(1).getId()) {
           				 amount = amountOptions.get(1);
           				 amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
           			 } else if (checkedId == amountGroup.getChildAt(2).getId()) {
           				 amount = amountOptions.get(2);
           				 amountEdit.setText(""); // 单选框状态发生改变后，输入框输入内容清空
           			 }

           			 refreshAmountText();
           			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
           			inputManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
           			((LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseLight"))).setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className, "drawable","ap_inputboxbg")));
           			((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.GONE);
           			amountEdit.setCursorVisible(false);
           			amountEdit.setCursorVisible(false);
           		 }
           	     });
                }

				// Shows the price for the default option before the buy buttons are wired.
				refreshAmountText();

				// setRecoChannel saves amount as it is now, so the default option must already be
				// stored in amount.
				setRecoChannel();

				// A fresh secret key is fetched when the server flags a key change (isChangeKey >
				// 0) or none is stored yet. Otherwise getCryptoKey runs instead.
				if (bundle.getInt("isChangeKey") > 0
						|| APAppDataInterface.singleton().getSecretKey()
								.length() <= 0) {
					getSecretKey();
				} else {
					getCryptoKey();
				}
			} else if (ret == 1018) {
				// Result code 1018 goes to loginErrorProgress instead of closing the screen.
				loginErrorProgress();
			} else {
				// Any other code is shown to the user, passed with its message to the service
				// callback, and ends the screen.
				String msgstring = bundle.getString("msg");
				ShowToastTips(msgstring);
				APPayGameService.PayGameServiceCallBack(ret, msgstring);
				finish();
			}
		}
	};

	/**
	 * Opens the wait dialog and starts the buy-info request. Its reply arrives through
	 * resultHandler, which closes the dialog.
	 */
	@Override
	protected void getInitAppInfo() {
		waitDialog.show();
		new APGetBuyInfoAdapter(resultHandler, 0)
				.startService();

	}

	/**
	 * 金额输入框添加监听
	 */
	private TextWatcher amountWatcher = new TextWatcher() {
		
		// A non-empty box becomes the amount and shows the clear button in larger text. An empty
		// box leaves amount alone, because onTextChanged, the touch handler or the clear button
		// set it to "0".
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() != 0) {
				((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.VISIBLE);
				amount = s.toString();
				refreshAmountText();
				amountEdit.setTextSize(19);
			} else {
				((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.GONE);
				amountEdit.setTextSize(15);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Characters removed at index 0 with nothing inserted. Deleting all of "5" or "125" at
			// once leaves "" and resets amount to "0". Deleting the '1' of "12" also matches, but
			// afterTextChanged runs later and sets amount to "2".
			if (start == 0 && before > 0 && count == 0 && customInput)
			{
				amount = "0";
				refreshAmountText();
			}
		}
	};

	/**
	 * 界面上一些控件隐藏显示设置
	 * */
	public void hideView() {
		// Hides the app-number and fixed-amount sections, which this screen does not use.
		findViewById(
				APTools.reflectResouce(AndroidPay.game_R_className, "id",
						"apPayAppNumLayout")).setVisibility(View.GONE);
		findViewById(
				APTools.reflectResouce(AndroidPay.game_R_className, "id",
						"apAmtNotChangeLayout")).setVisibility(View.GONE);
	}

	/**
	 * 初始化界面控件及监听
	 * */
	public void initUI() {
		// hideView runs first. amountEdit is assigned here, and the radio listeners, the
		// content-area tap and refreshAmountText's callers all depend on it.
		hideView();

		((Button) findViewById(
				APTools.reflectResouce(AndroidPay.game_R_className, "id",
						"apBackBtn"))).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing by the back button reports code 0 with an empty message, the same as the
				// hardware back key.
				APPayGameService.PayGameServiceCallBack(0, "");
				finish(); 
			}
		});
		
		((LinearLayout) findViewById(
				APTools.reflectResouce(AndroidPay.game_R_className, "id",
						"apContentLayout"))).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Tapping outside the box only closes the keyboard and restores the idle look. The
                // box text and amount are kept.
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                
                ((LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseLight"))).setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className, "drawable","ap_inputboxbg")));
                ((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.GONE);
                amountEdit.setCursorVisible(false);
				
			}
		});

		amountEdit = (EditText) findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumElse"));
		// Caps input at 6 characters, so the largest typed value, 999999, still fits
		// Integer.parseInt.
		amountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		amountEdit.addTextChangedListener(amountWatcher);
		// Touching the box switches to custom input.
		amountEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RadioGroup amountGroup = (RadioGroup) findViewById(APTools
						.reflectResouce(AndroidPay.game_R_className, "id",
								"apNumGrp"));
				// clearCheck fires the radio listener, which sets customInput to false and hides
				// the cursor and keyboard. The steps after it run later and restore the
				// highlighted box, the cursor and customInput.
				amountGroup.clearCheck();
				
				// An empty box sets amount to "0", so a preset amount no longer counts once custom
				// input starts. A box that already has text shows the clear button.
				if (amountEdit.getText().toString().length() > 0)
					((ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"))).setVisibility(View.VISIBLE);
				else
					amount = "0"; // 清空输入框时

				customInput = true;

				((LinearLayout) findViewById(
						APTools.reflectResouce(AndroidPay.game_R_className, "id",
								"apPayNumElseLight"))).setBackgroundDrawable(getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className, "drawable", "ap_inputboxbg_high")));
				amountEdit.setCursorVisible(true);
				
				refreshAmountText();

				// Returning false lets the EditText handle the touch itself, so the keyboard and
				// cursor placement still work.
				return false;
			}
		});
		
		// The cursor starts hidden until the box is touched.
		amountEdit.setCursorVisible(false);
		
		ImageButton apPayNumDel = (ImageButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id","apPayNumElseDel"));
		apPayNumDel.setVisibility(View.GONE);
		// Empties the box and sets amount to "0". Its price becomes "0.0" once the rate is
		// non-zero.
		apPayNumDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				amountEdit.setText("");
				amount = "0";
				refreshAmountText();
			}
		});
	}

	/**
	 * 设置布局并加载购买信息
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The request is started before initUI, so the wait dialog is up while the controls are
		// wired. Its reply uses amountEdit, which initUI sets.
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className,
				"layout", "ap_paygame"));

		// Registers this activity with the superclass's activity stack.
		pushActivity(this);

		getInitAppInfo();
		APTextConfig.singleton().initActivity(this);
		APTextConfig.singleton().initPayGameText();
		initUI();
	}

	/**
	 * 按下返回键 回调支付结果并关闭界面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports code 0 with an empty message and consumes the event. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			APPayGameService.PayGameServiceCallBack(0, "");
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * About to resume
	 * */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 更新输入的金额到UI上
	 * */
	final void refreshAmountText() {
		// The rate is parsed as an integer and divided as a float. With rate "10" and amount "25",
		// the price text becomes "2.5". A zero rate leaves the previous text unchanged.
		float rate = Integer.parseInt(APDataInterface.singleton().getRate());
		int buy_num = Integer.parseInt(amount);
		if (rate != 0) {
			((TextView) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id", "apPayMoneyText")))
					.setText(String.valueOf(buy_num / rate));
		}
	}

	@Override
	protected void onStart() {
		// Saves the current amount each time the screen starts. On the first start this happens
		// before the buy-info reply, so amount is still "".
		APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
		super.onStart();
	}

	/**
	 * 设置使用推荐优惠渠道
	 * */
	protected void setRecoChannel() {
		// Saves the current amount once before any button exists. Each button saves it again when
		// its check passes.
		APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
		// 如果可以使用推荐
		if (APChannelList.singleton().getIsRecommend()) {
			final String recoChannelID = APChannelList.singleton()
					.getRecoChannelID();
			final String recoChannelName = APChannelList.singleton()
					.getRecoChannelName();
			final String recoChannelDiscount = APChannelList.singleton()
					.getRecoChannelDiscount();

			// 获取账户类型
			accountType = APDataInterface.singleton().getAcctType();

			// When a recommended channel exists, the top and middle buttons pay through it and the
			// bottom button opens the full channel list.
			Button topBtn = (Button) findViewById(APTools
					.reflectResouce(AndroidPay.game_R_className, "id",
							"apBuyTopBtn"));

			// The top label comes from a separate channel-list getter, not from the channel name
			// used for the middle button.
			String recoText = APChannelList.singleton()
					.getRecoChannelNameTop();
			topBtn.setText(recoText);

			// 顶部购买按键
			topBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean canBuy = false;

					// Every buy button applies the same rule: amount must be non-empty, non-zero
					// and a multiple of the rate. With rate 10, 30 passes and 25 only shows the
					// multiple-of-10 tip. A rate of 0 makes the float remainder NaN, so every
					// amount is refused. Only a passing amount is saved.
					if (amount == null || amount.length() <= 0) {
						ShowToastTips("请确认您的充值金额");
						canBuy = false;
					} else {
						if (Integer.parseInt(amount) != 0) {
							// 判断是否为兑换比例的整数倍
							boolean isIntAmount = false;
							if (Integer.parseInt(amount)
									% Float.parseFloat(APDataInterface
											.singleton().getRate()) == 0) {
								isIntAmount = true;
							} else {
								ShowToastTips("充值金额必须为"
												+ APDataInterface.singleton()
														.getRate() + "的整数倍");
								isIntAmount = false;
							}

							if (isIntAmount) {
								APDataInterface.singleton().setSaveNumber(
										String.valueOf(amount));
								canBuy = true;
							}

						} else {
							ShowToastTips("请确认您的充值金额");
							canBuy = false;
						}
					}

					// Only after the check passes is the tap reported and the recommendation flag
					// set.
					if (canBuy) {

						APDataReportManager.getInstance().insertData(
								"sdk.firstpage.topbuy", 0,
								null,
								APChannelList.singleton().getRecoChannelID(),
								null);

						APDialogActivity.isFromReco = true;

						// The channel id picks the pay method. An id outside these seven sets the
						// flag and reports the tap but starts no payment.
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
			// 中间购买按钮
			Button middleBtn = (Button) findViewById(APTools
					.reflectResouce(AndroidPay.game_R_className, "id",
							"apSupportBtn"));
			// A discount of "100" or "" shows the bare name. Discount "95" with name "X" shows
			// "X(95)折".
			if (recoChannelDiscount.equals("100")
					|| (recoChannelDiscount.length() == 0)) {
				middleBtn.setText(recoChannelName);
			} else {
				middleBtn.setText(recoChannelName + "("
						+ recoChannelDiscount + ")"
						+ "折");
			}

			middleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Unlike the top button, this tap is reported before the amount check, so
					// refused taps are reported too.
					APDataReportManager.getInstance().insertData(
							"sdk.firstpage.bottombuy", 0,
							null,
							APChannelList.singleton().getRecoChannelID(),
							null);

					// Runs the same amount check as the top button, then dispatches by the same
					// channel ids.
					boolean canBuy = false;

					if (amount == null || amount.length() <= 0) {
						ShowToastTips("请确认您的充值金额");
						canBuy = false;
						
					} else {
						if (Integer.parseInt(amount) != 0) {
							// 判断是否为兑换比例的整数倍
							boolean isIntAmount = false;
							if (Integer.parseInt(amount)
									% Float.parseFloat(APDataInterface
											.singleton().getRate()) == 0) {
								isIntAmount = true;
							} else {
								ShowToastTips("充值金额必须为"
												+ APDataInterface.singleton()
														.getRate() + "的整数倍");
								isIntAmount = false;
							}

							if (isIntAmount) {
								APDataInterface.singleton().setSaveNumber(
										String.valueOf(amount));
								canBuy = true;
							}	
						} else {
							ShowToastTips("请确认您的充值金额");
							canBuy = false;
						}
					}

					if (canBuy) {

						APDialogActivity.isFromReco = true;
						APDataInterface.singleton().setSaveNumber(
								String.valueOf(amount));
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
			// 底部支付方式按钮
			Button bottonBtn = (Button) findViewById(APTools
					.reflectResouce(AndroidPay.game_R_className, "id",
							"apBuyBottomBtn"));

			// This button always opens the full channel list, not the recommended channel.
			bottonBtn.setText("所有支付方式");
			bottonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean canBuy = false;

					// The flag is cleared before the check, so it becomes false even when the
					// amount is refused.
					APDialogActivity.isFromReco = false;

					if (amount == null || amount.length() <= 0) {
						ShowToastTips("请确认您的充值金额");
						canBuy = false;
					} else {
						if (Integer.parseInt(amount) != 0) {
							// 判断是否为兑换比例的整数倍
							boolean isIntAmount = false;
							if (Integer.parseInt(amount)
									% Float.parseFloat(APDataInterface
											.singleton().getRate()) == 0) {
								isIntAmount = true;
							} else {
								ShowToastTips(
										"充值金额必须为" + APDataInterface
																.singleton()
																.getRate() + "的整数倍");
								isIntAmount = false;
							}

							if (isIntAmount) {
								APDataInterface.singleton().setSaveNumber(String.valueOf(amount));
								canBuy = true;
							} 
						} else {
							ShowToastTips("请确认您的充值金额");
							canBuy = false;
						}
					}

					// 跳转支付列表
					if(canBuy){
						APDataReportManager.getInstance().insertData(
								"sdk.firstpage.more", 0);

						APDataInterface.singleton().setSaveNumber(String.valueOf(amount));

						// The next screen reads the amount from the save number set just above,
						// not from this activity.
						Intent intent = new Intent();
						intent.setClass(APPayGameActivity.this,
								APPayGameChannelActivity.class);

						startActivity(intent);								
					}
				}
			});
		} else {
			((Button) findViewById(APTools.reflectResouce(
					AndroidPay.game_R_className, "id",
					"apBuyBottomBtn")))
					.setVisibility(View.GONE);

			// Without a recommendation the bottom button is hidden, and the top and middle buttons
			// both read "立即支付" and open the full channel list after the same check.
			Button topBtn = (Button) findViewById(APTools
					.reflectResouce(AndroidPay.game_R_className, "id",
							"apBuyTopBtn"));
			topBtn.setText("立即支付");
			topBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean canBuy = false;

					if (amount == null || amount.length() <= 0) {
						ShowToastTips("请确认您的充值金额");
						canBuy = false;

					} else {
						if (Integer.parseInt(amount) != 0) {
							// 判断是否为兑换比例的整数倍
							boolean isIntAmount = false;
							if (Integer.parseInt(amount)
									% Float.parseFloat(APDataInterface
											.singleton().getRate()) == 0) {
								isIntAmount = true;
							} else {
								ShowToastTips("充值金额必须为"
												+ APDataInterface.singleton()
														.getRate() + "的整数倍");
								isIntAmount = false;
							}

							if (isIntAmount) {
								APDataInterface.singleton().setSaveNumber(
										String.valueOf(amount));
								canBuy = true;
							}
						} else {
							ShowToastTips("请确认您的充值金额");
							canBuy = false;
						}
					}

					if (canBuy) {

						// Reports under "sdk.firstpage.toplist", which differs from the middle
						// button's "sdk.firstpage.more".
						APDataReportManager.getInstance().insertData(
								"sdk.firstpage.toplist", 0);

						APDataInterface.singleton().setSaveNumber(
								String.valueOf(amount));

						Intent intent = new Intent();
						intent.setClass(APPayGameActivity.this,
								APPayGameChannelActivity.class);

						startActivity(intent);
					}
				}
			});
			Button middleBtn = (Button) findViewById(APTools
					.reflectResouce(AndroidPay.game_R_className, "id",
							"apSupportBtn"));
			middleBtn.setText("立即支付");
			middleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean canBuy = false;

					if (amount == null || amount.length() <= 0) {
						ShowToastTips("请确认您的充值金额");
						canBuy = false;

					} else {
						if (Integer.parseInt(amount) != 0) {
							// 判断是否为兑换比例的整数倍
							boolean isIntAmount = false;
							if (Integer.parseInt(amount)
									% Float.parseFloat(APDataInterface
											.singleton().getRate()) == 0) {
								isIntAmount = true;
							} else {
								ShowToastTips("充值金额必须为"
												+ APDataInterface.singleton()
														.getRate() + "的整数倍");
								isIntAmount = false;
							}

							if (isIntAmount) {
								APDataInterface.singleton().setSaveNumber(
										String.valueOf(amount));
								canBuy = true;
							}
						} else {
							ShowToastTips("请确认您的充值金额");
							canBuy = false;
						}
					}

					if (canBuy) {
						// Reports under "sdk.firstpage.more", the same event as the bottom button
						// in the recommended layout.
						APDataReportManager.getInstance().insertData(
								"sdk.firstpage.more", 0);
						APDataInterface.singleton().setSaveNumber(
								String.valueOf(amount));

						Intent intent = new Intent();
						intent.setClass(APPayGameActivity.this,
								APPayGameChannelActivity.class);

						startActivity(intent);
					}

				}
			});
		}
	}

}
