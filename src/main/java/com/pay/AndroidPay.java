package com.pay;

import android.app.Activity;
import android.content.Context;

import com.pay.common.APPlatformHuyu;
import com.pay.common.APPlatformQzone;
import com.pay.common.APPlatformWeChat;
import com.pay.common.APPlatformWireless;
import com.pay.common.IAPPlatform;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;

/**
 * The pay SDK's entry: the game's activity and R class, the settings (offer id, environment, log
 * switch; defaults from the settings file ap_user_config) and the screen the pay flow started on.
 */
public class AndroidPay {

	public enum APLaunchRootViewOption {
		APPayGameView, APPayGameWithAmtView
	}

	/** The game's R class; every resource of the SDK is looked up in it by name. */
	public static String game_R_className = "";

	private static AndroidPay instance = null;

	public APLaunchRootViewOption firstLaunchView = APLaunchRootViewOption.APPayGameView;

	private Activity context = null;
	private IAPPlatform platform = null;
	private String platformPf = null;

	public static synchronized AndroidPay singleton() {
		if (instance == null)
			instance = new AndroidPay();
		return instance;
	}

	/**
	 * Keeps the game's activity and R class and takes the defaults of the settings file.
	 */
	public static void Initialize(Activity activity) {
		singleton().context = activity;
		game_R_className = activity.getPackageName() + ".R";
		APUserConfig config = APUserConfig.getInstance();
		String logEnable = config.getLogEnable();
		setLogEnable(logEnable.equals("true") || logEnable.equals("1"));
		if (config.getOfferId().length() > 0)
			setOfferId(config.getOfferId());
		if (config.getEnv().length() > 0)
			setEnv(config.getEnv());
	}

	public static void setOfferId(String offerId) {
		APAppDataInterface.singleton().setOfferid(offerId);
	}

	/** "release", "sandbox", or "dev"/"test" for the test server. */
	public static void setEnv(String env) {
		APAppDataInterface.singleton().setEnv(env);
	}

	public static void setLogEnable(boolean enable) {
		APLog.setLogEnable(enable);
	}

	public Context GetContext() {
		return context;
	}

	/**
	 * The platform of the pf in use (Qzone, WeChat, Huyu, else Wireless), kept while the pf stays.
	 */
	public IAPPlatform getAppPlatform() {
		String pf = APDataInterface.singleton().getPf();
		if (platform == null || !pf.equals(platformPf)) {
			String p = pf.toLowerCase();
			if (p.contains("qzone"))
				platform = new APPlatformQzone();
			else if (p.contains("wechat") || p.contains("weixin"))
				platform = new APPlatformWeChat();
			else if (p.contains("huyu"))
				platform = new APPlatformHuyu();
			else
				platform = new APPlatformWireless();
			platformPf = pf;
		}
		return platform;
	}
}
