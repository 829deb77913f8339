package com.pay.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pay.AndroidPay;
import com.pay.AndroidPay.APLaunchRootViewOption;
import com.pay.network.adapter.APLogReportAdapter;
import com.pay.network.adapter.APSaveAdapter;
import com.pay.tool.APDataInterface;
import com.pay.ui.payGame.APPayGameActivity;

import java.util.UUID;

/**
 * The buy flow for the game's currency: opens the buy screen for an account and reports the
 * result to the game's delegate.
 */
public class APPayGameService {
	private static IAPPayGameServiceCallBack delegate = null;

	public static void SetDelegate(IAPPayGameServiceCallBack callBack) {
		delegate = callBack;
	}

	/**
	 * Keeps the account and session (acctType "security" or else common; resId, the coin icon, is not used) and
	 * opens the buy screen, which is then the screen the flow returns to.
	 */
	public static void LaunchSaveCurrencyView(String openId, String openKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey, String acctType, int resId) {
		APDataInterface api = APDataInterface.singleton();
		api.setOpenId(openId);
		api.setOpenKey(openKey);
		api.setSessionId(sessionId);
		api.setSessionType(sessionType);
		api.setZoneId(zoneId);
		api.setPf(pf);
		api.setPfKey(pfKey);
		api.setAcctType("security".equals(acctType) ? APSaveAdapter.ACCOUNT_TYPE_SECURITY
				: APSaveAdapter.ACCOUNT_TYPE_COMMON);
		api.setGUID(UUID.randomUUID().toString());

		AndroidPay.singleton().firstLaunchView = APLaunchRootViewOption.APPayGameView;
		Context context = AndroidPay.singleton().GetContext();
		Intent intent = new Intent(context, APPayGameActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The result of the buy flow, to the game's delegate; the flow's data reports go to the server. */
	public static void PayGameServiceCallBack(int ret, String msg) {
		new APLogReportAdapter(null, 0).startService();
		if (delegate != null)
			delegate.PayGameServiceCallBack(new APPayResponseInfo(ret, msg));
	}

	/** The pay server asks for a new login: the game's delegate takes it. */
	public static void PayGameNeedLogin() {
		if (delegate != null)
			delegate.PayGameNeedLogin();
	}
}
