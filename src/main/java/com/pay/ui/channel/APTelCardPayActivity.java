/*
 * Runs the phone top-up card payment screen: the user enters a card serial number and password and
 * picks a face value, and the payment is submitted through the inherited doMCardSave. onCreate
 * sets the layout and channel, then initUI wires the buttons, the face value radio group and the
 * two edit fields with their watchers and touch, focus and delete listeners. saveNumber holds the
 * chosen face value and saveRate its multiplier; refreshCost shows their product and doSave sends
 * it. onActivityResult fills in a returned card number, finishes login, or reruns doSave after a
 * further step.
 */
package com.pay.ui.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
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
import com.pay.network.adapter.APSaveAdapter;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;
import com.pay.tool.APLog;
import com.pay.tool.APTools;
import com.pay.ui.wording.APTextConfig;

public class APTelCardPayActivity extends APRecoChannelActivity {
	/**
	 * Chosen face value; 0 means none is picked yet, which checkInput rejects.
	 */
	protected int saveNumber = 0;
	/**
	 * Multiplier applied to saveNumber for both the shown and the submitted amount; it stays 1
	 * until initRate changes it.
	 */
	protected int saveRate = 1;
	private TextWatcher cardNumWatcher = new CardNumTextWatcher(this); 
	private TextWatcher cardPwdWatcher = new PwdTextWatcher(this); 
	
	
	/**
	 * Checks run in order: serial number, then password, then face value. The first failure shows
	 * its toast and returns false. The trimmed text is checked here, and doSave sends it trimmed.
	 */
	protected boolean checkInput(){
		EditText cardNumEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardNumEdit"));
		EditText cardPwdEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardPWDEdit"));
		String cardNum = cardNumEdit.getText().toString().trim();
		String cardPwd = cardPwdEdit.getText().toString().trim();
		if( cardNum.length()==0 ){
			ShowToastTips("请输入手机充值卡序列号");
			return false;
		}else if( cardPwd.length()==0 ){
			ShowToastTips("请输入手机充值卡密码");
			return false;
		}else if( saveNumber==0 ){
			ShowToastTips("请选择充值卡面值");
			return false;
		}
		return true;
	}	

	protected void doPay() {
		
	}

	/**
	 * Reads the same two fields as checkInput, trimmed, and submits them with the face value; it
	 * does no validation of its own, and onActivityResult calls it directly for codes 102, 10002
	 * and 10003.
	 */
	protected void doSave() {
		//Data report
		APDataReportManager.getInstance().insertData("sdk.mcard.buy",accountType,APDataInterface.singleton().getTokenId(),null,null);
		//save
		EditText cardNumEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardNumEdit"));
		EditText cardPwdEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardPWDEdit"));
		String cardNum = cardNumEdit.getText().toString().trim();
		String cardPwd = cardPwdEdit.getText().toString().trim();
		// The fourth argument is the same product refreshCost displays, so a 50 card at rate 10
		// sends 50 and 500.
		doMCardSave(cardNum,cardPwd,saveNumber,saveNumber*saveRate);
		waitDialog.show();
	}

	
	/**
	 * editLight and editNotLight swap the background of the LinearLayout with the given id between
	 * the highlighted and the plain input box drawables.
	 */
	protected void editLight(int viewId){
		LinearLayout ll = (LinearLayout) findViewById(viewId);
		ll.setBackgroundDrawable(this.getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className,"drawable","ap_inputboxbg_high")));
	}
	protected void editNotLight(int viewId){
		LinearLayout ll = (LinearLayout) findViewById(viewId);
		ll.setBackgroundDrawable(this.getResources().getDrawable(APTools.reflectResouce(AndroidPay.game_R_className,"drawable","ap_inputboxbg")));
	}
	/**
	 * The card number field's window token is used, which hides the soft keyboard for the whole
	 * window whichever field has focus.
	 */
	protected void hideInput(){
		EditText cardNumEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardNumEdit"));
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cardNumEdit.getWindowToken(), 0);
	}
	protected void initRate(int rate){
		this.saveRate = rate;
	}
	protected void initUI() {
		Button backBtn = (Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apBackBtn"));
		backBtn.setOnClickListener(new BackClickListener(this));
		
		Button topBuyBtn = (Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apBuyTopBtn"));
		topBuyBtn.setOnClickListener(new BuyTopClickListener(this));
		
		Button downBuyBtn = (Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apBuyBottomBtn"));
		downBuyBtn.setOnClickListener(new BuyBottomClickListener(this));
		
		LinearLayout contentLayout = (LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apContentLayout"));
		contentLayout.setOnClickListener(new ContentClickListener(this));
		
		APDataInterface apdi = APDataInterface.singleton();
		TextView saveTv = (TextView) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apPayMoneyText"));
		// apPayMoneyText first gets the data interface's save number, but its layout is hidden
		// just below until refreshCost fills it with the cost and shows it.
		saveTv.setText(apdi.getSaveNumber());


		// Radio button i is labelled from saveArr[i], so the group must hold no more than five
		// children; the same array goes to TelNumCheckedListener.
		int[] saveArr = {10,20,30,50,100};
		RadioGroup numGroup = (RadioGroup) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelNumGrp"));
		for(int i = 0; i < numGroup.getChildCount(); i++){
			RadioButton radio = (RadioButton) numGroup.getChildAt(i);
			radio.setText(String.valueOf(saveArr[i]) + "元" );
		}
		numGroup.setOnCheckedChangeListener( new TelNumCheckedListener(this,saveArr));
		
		LinearLayout moneyLayout = (LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apPayMoneyLayout"));
		moneyLayout.setVisibility(View.GONE);
		EditText cardNumEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardNumEdit"));
		// Each field gets its own watcher, created with this activity, plus touch and focus
		// listeners; its delete button starts hidden.
		cardNumEdit.addTextChangedListener(cardNumWatcher);
		cardNumEdit.setOnTouchListener(new CardNumTouchListener(this,cardNumEdit));
		cardNumEdit.setOnFocusChangeListener(new CardNumFocusListener(this,cardNumEdit));
		ImageButton cardNumDelBtn = (ImageButton) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apCardNumDel"));
		cardNumDelBtn.setVisibility(View.GONE);
		cardNumDelBtn.setOnClickListener(new CardNumDelClickListener(this,cardNumEdit));
		
		EditText cardPwdEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardPWDEdit"));
		cardPwdEdit.addTextChangedListener(cardPwdWatcher);
		cardPwdEdit.setOnTouchListener(new PwdTouchListener(this,cardPwdEdit));
		cardPwdEdit.setOnFocusChangeListener(new PwdFocusListener(this,cardPwdEdit));
		ImageButton cardPwdDel = (ImageButton) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apCardPWDDel"));
		cardPwdDel.setVisibility(View.GONE);
		cardPwdDel.setOnClickListener(new PwdDelClickListener(this,cardPwdEdit));
	}

	protected void onActivityResult(int req, int ret, Intent data) {
		// A result with no Intent is ignored, and ret is only logged, so the request code alone
		// picks the action.
		if( data == null ){
			return ;
		}
		APLog.i("APRecoChannleActivity", "req = " + req + "ret" + ret);
		Bundle b = data.getExtras();
		switch(req){
		// Code 1 puts the returned card number into the field and hides its delete button.
		case 1:
			String cardNum = b.getString("cardNumber");
			EditText cardNumEdit = (EditText) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apTelCardNumEdit"));
			cardNumEdit.setText(cardNum);
			ImageButton cardNumDel = (ImageButton) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apCardNumDel"));
			cardNumDel.setVisibility(View.GONE);
			break;
		case 101:
			// Code 101 passes the returned uin and skey to onLoginSucc.
			onLoginSucc(b.getString("uin"), b.getString("skey"));
			break;
		// Codes 102 and 10003 resubmit at once; 10002 first stores the returned vc and vs in the
		// inherited fields, then resubmits.
		case 102:
		case 10003:
			doSave();
			break;
		case 10002:
			vc = b.getString("vc");
			vs = b.getString("vs");
			doSave();
			break;
		// Any other request code shows a system error toast.
		default:
			ShowToastTips("系统错误，请稍后再试");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = APTools.reflectResouce(AndroidPay.game_R_className,"layout", "ap_telcard_pay");
		// The layout must be set before initUI runs, since every findViewById there looks up a
		// view in it.
		this.setContentView(layoutID);
		APTextConfig.singleton().initActivity(this);
		APTextConfig.singleton().initTelCardPayText();
		this.curChannel = APSaveAdapter.CHANEL_MCARD;
		this.pushActivity(this);
		initUI();
	}

	protected void refreshCost() {
		// For example, saveNumber 30 with saveRate 1 shows 30; this also reveals the money layout
		// that initUI hid.
		int cost = saveNumber * saveRate;
		LinearLayout moneyLayout = (LinearLayout) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apPayMoneyLayout"));
		moneyLayout.setVisibility(View.VISIBLE);
		TextView costTv = (TextView) findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apPayMoneyText"));
		costTv.setText(String.valueOf(cost));
	}
}
