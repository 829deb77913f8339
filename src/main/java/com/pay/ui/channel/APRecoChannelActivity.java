package com.pay.ui.channel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.api.APPayGameService;
import com.pay.network.adapter.APGetCryptoKeyAdapter;
import com.pay.network.adapter.APGetSecretKeyAdapter;
import com.pay.network.adapter.APGetTokenAdapter;
import com.pay.network.adapter.APSaveAdapter;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.ui.common.APActivity;
import com.pay.ui.common.APSuccessActivity;
import com.pay.ui.common.APTelSuccessActivity;
import com.pay.ui.payCenter.APQCardPayCenterActivity;
import com.pay.ui.payCenter.APTelCardPayCenterActivity;
import com.pay.ui.payGame.APQCardPayGameActivity;
import com.pay.ui.payGame.APTelCardPayGameActivity;

/**
 * Base of the buy screens and the card screens: pays through one channel with a token request
 * followed by a save request. curChannel holds one of APSaveAdapter's CHANEL_* values.
 */
public class APRecoChannelActivity extends APActivity {
	/** Verify code and verify session sent with a card save. */
	protected String vc = "";
	protected String vs = "";
	protected int curChannel = APSaveAdapter.CHANEL_ACCT;

	/**
	 * Token answer: ret 0 keeps the token and saves, 1018 is a lost login, any other ret shows its
	 * message.
	 */
	private Handler tokenHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int ret = b.getInt("ret");
			APLog.i("APRecoChannelActivity", "token ret = " + ret);
			if (ret == 0) {
				APDataInterface.singleton().setTokenId(b.getString("token"));
				doSave();
			} else {
				waitDialog.dismiss();
				if (ret == 1018) {
					loginErrorProgress();
				} else {
					ShowToastTips(b.getString("msg"));
				}
			}
		}
	};

	/**
	 * Save answer, by the channel that the adapter reports: tenpay channels open the pay page,
	 * account, YB and Q-card open the success screen, phone cards open the order screen.
	 */
	protected Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int ret = b.getInt("ret");
			int channel = b.getInt("channel");
			APLog.i("APRecoChannelActivity", "save ret = " + ret + ",channel=" + channel);
			waitDialog.dismiss();
			if (ret == 1018) {
				loginErrorProgress();
				return;
			} else if (ret != 0) {
				ShowToastTips(b.getString("msg"));
				return;
			}
			Intent intent = new Intent();
			switch (channel) {
			case APSaveAdapter.CHANEL_TENPAY_CFT:
			case APSaveAdapter.CHANEL_TENPAY_BANK:
			case APSaveAdapter.CHANEL_TENPAY_KJ:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString("tenpayUrl")));
				break;
			case APSaveAdapter.CHANEL_MCARD:
				APDataInterface.singleton().setTelOrderID(b.getString("mcardserialno"));
				intent.setClass(APRecoChannelActivity.this, APTelSuccessActivity.class);
				intent.putExtra("Telfrom", accountType);
				intent.putExtra("state", String.valueOf(ret));
				break;
			default:
				intent.setClass(APRecoChannelActivity.this, APSuccessActivity.class);
				intent.putExtra("from", accountType);
				intent.putExtra("ch", channel == APSaveAdapter.CHANEL_YB ? "yb"
						: channel == APSaveAdapter.CHANEL_QQCARD ? "qcard" : "acct");
				intent.putExtra("count", b.getString("count"));
			}
			startActivity(intent);
		}
	};

	protected boolean isPayCenter() {
		return accountType == APSaveAdapter.ACCOUNT_TYPE_QB || accountType == APSaveAdapter.ACCOUNT_TYPE_QD;
	}

	protected void fastPay(String id, String name) {
		curChannel = APSaveAdapter.CHANEL_TENPAY_KJ;
		getTokenAndSave();
	}

	protected void tenpayPay(String id, String name) {
		curChannel = APSaveAdapter.CHANEL_TENPAY_CFT;
		getTokenAndSave();
	}

	protected void bankPay(String id, String name) {
		curChannel = APSaveAdapter.CHANEL_TENPAY_BANK;
		getTokenAndSave();
	}

	protected void accountPay(String id, String name) {
		curChannel = APSaveAdapter.CHANEL_ACCT;
		getTokenAndSave();
	}

	protected void ybPay(String id, String name) {
		curChannel = APSaveAdapter.CHANEL_YB;
		getTokenAndSave();
	}

	protected void telCardPay(String id, String name) {
		startActivity(new Intent(this, isPayCenter() ? APTelCardPayCenterActivity.class : APTelCardPayGameActivity.class));
	}

	protected void qCardPay(String id, String name) {
		startActivity(new Intent(this, isPayCenter() ? APQCardPayCenterActivity.class : APQCardPayGameActivity.class));
	}

	/**
	 * Asks for a token for the save number; its answer goes on to doSave.
	 */
	protected void getTokenAndSave() {
		waitDialog.show();
		new APGetTokenAdapter(tokenHandler, 0).startService();
	}

	/**
	 * Saves through curChannel. The card screens save their own way.
	 */
	protected void doSave() {
		APSaveAdapter adapter = new APSaveAdapter(saveHandler, 0);
		// The pay center buys Q币 at 1:1, the game buys its rate's worth of coins for 1元.
		int payAmt = Integer.parseInt(APDataInterface.singleton().getSaveNumber());
		if (!isPayCenter()) {
			payAmt = payAmt / Integer.parseInt(APDataInterface.singleton().getRate());
		}
		String pf = APDataInterface.singleton().getPf();
		switch (curChannel) {
		case APSaveAdapter.CHANEL_TENPAY_CFT:
		case APSaveAdapter.CHANEL_TENPAY_BANK:
		case APSaveAdapter.CHANEL_TENPAY_KJ:
			adapter.startServiceTenpay(curChannel, payAmt, pf);
			break;
		case APSaveAdapter.CHANEL_YB:
			adapter.startServiceYB(payAmt, pf);
			break;
		default:
			adapter.startServiceAcct(payAmt, pf);
		}
	}

	/**
	 * Phone-card save: faceValue is the card's value in yuan, amount what it buys.
	 */
	protected void doMCardSave(String cardNum, String cardPwd, int faceValue, int amount) {
		new APSaveAdapter(saveHandler, 0).startServiceMcard(String.valueOf(amount), cardPwd,
				APDataInterface.singleton().getPf(), vc, faceValue, vs, "", cardNum);
	}

	protected void onLoginSucc(String uin, String skey) {
		APDataInterface.singleton().setOpenId(uin);
		APDataInterface.singleton().setOpenKey(skey);
		getTokenAndSave();
	}

	/** The buy screens load their buy info here. */
	protected void getInitAppInfo() {
	}

	/**
	 * Key answer: ret 0 has kept the keys, 1018 is a lost login, any other ret shows its message.
	 * A crypto key that the kept secret key cannot get asks for a new secret key.
	 */
	private class KeyHandler extends Handler {
		private boolean retrySecret;

		KeyHandler(boolean retrySecret) {
			this.retrySecret = retrySecret;
		}

		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int ret = b.getInt("ret");
			APLog.i("APRecoChannelActivity", "key ret = " + ret);
			waitDialog.dismiss();
			if (ret == 1018) {
				loginErrorProgress();
			} else if (ret != 0 && retrySecret) {
				getSecretKey();
			} else if (ret != 0) {
				ShowToastTips(b.getString("msg"));
			}
		}
	}

	protected void getSecretKey() {
		waitDialog.show();
		new APGetSecretKeyAdapter(new KeyHandler(false), 0).startService();
	}

	protected void getCryptoKey() {
		waitDialog.show();
		new APGetCryptoKeyAdapter(new KeyHandler(true), 0).startService();
	}

	/**
	 * The pay server lost the login: the game is told to log in again and the pay screens close.
	 */
	protected void loginErrorProgress() {
		APPayGameService.PayGameNeedLogin();
		popActivity();
	}
}
