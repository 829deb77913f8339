/*
 * Holds process-wide push settings in static fields: an enable flag read by XPush.start, plus a
 * channel and app key that come from the setters or, when unset, are read from manifest meta-data
 * and cached.
 */
package com.tencent.xinge;

import android.content.Context;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.Logger;
import com.tencent.xinge.core.push.DeviceToken;

public class XPushConfig {
	private static boolean pushEnable = true;
	
	private static String channel = null;
	
	private static String appkey = null;
	
	public static boolean isDebugEnable() {
		return Logger.isDebugEnable();
	}
	
	public static void setDebugEnable(boolean debug) {
		Logger.setDebugEnable(debug);
	}
	
	public static boolean isPushEnable() {
		return pushEnable;
	}
	
	public static void setPushEnable(boolean enable) {
		pushEnable = enable;
	}
	
	public static void setChannel(Context context, String ch) {
		channel = ch;
	}
	
	public synchronized static String getChannel(Context context) {
		if(channel == null) {
			// Example: with no setChannel call and meta-data XPUSH_CHANNEL present, the first call
			// caches its string form and later calls skip the lookup; if it is absent, null is
			// returned and the lookup repeats next call.
			Object metaDataObj = CommonHelper.getMetaData(context, "XPUSH_CHANNEL", null);
			if(metaDataObj != null) {
				channel = metaDataObj.toString();
			}
		}
		if(channel == null && Logger.isDebugEnable()) {
			Logger.e("!!!channel not set!!!");
		}
		return channel;
	}
	
	public static void setAppKey(Context context, String appKey) {
		appkey = appKey;
	}
	
	public synchronized static String getAppKey(Context context) {
		if(appkey == null) {
			// Same lazy lookup under "XPUSH_APPKEY"; XPush attaches this key to every tag and
			// alias event, so a null result is logged as an error even without debug.
			Object appKeyObj = CommonHelper.getMetaData(context, "XPUSH_APPKEY", null);
			if(appKeyObj != null) {
				appkey = appKeyObj.toString();
			}
		}
		if(appkey == null) {
			Logger.error("!!!appkey not set!!!");
		}
		
		return appkey;
	}
	
	public static String getDeviceToken(Context context) {
		if(CommonHelper.isNullContext(context, "XPush.getDeviceToken()...")) {
			return null;
		}
		
		DeviceToken token = DeviceToken.load(context);
		
		// DeviceToken.load may yield null, in which case null is returned instead of a token
		// string.
		return token != null? token.getToken() : null;
		
	}
}
