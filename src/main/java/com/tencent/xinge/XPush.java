/*
 * Exposes the push client's static API over one eagerly created singleton that holds the
 * application context and a started flag. start must run first: it stores the context, checks
 * three network permissions and the XPushConfig enable flag, then calls PushManager.init, while
 * stop clears the flag again. Tag and alias calls clean and bound their inputs, wrap them in a
 * JSON tag map inside an event carrying the package name and app key, and broadcast that event's
 * intent. The activity and message hooks report opens and foreground time to Analytics when the
 * intent carries the push marker extra.
 */
package com.tencent.xinge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.Logger;
import com.tencent.xinge.common.MessageHelper;
import com.tencent.xinge.common.PushHelper;
import com.tencent.xinge.common.PushPreferences;
import com.tencent.xinge.core.analytics.Analytics;
import com.tencent.xinge.core.msg.internal.DelAliasNameEvent;
import com.tencent.xinge.core.msg.internal.DelTagEvent;
import com.tencent.xinge.core.msg.internal.SetAliasNameEvent;
import com.tencent.xinge.core.msg.internal.SetTagEvent;
import com.tencent.xinge.core.push.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class XPush {
	/**
	 * Written only by the synchronized start and stop; while true, a further start does nothing
	 * until stop clears it.
	 */
	private boolean started = false;

	private Context applicationContext = null;

	/**
	 * Created at class load, so singleton() never returns null, and the private constructor stops
	 * other code from making more instances.
	 */
	private static XPush singleton = new XPush();

	private XPush() {
	}

	private boolean isStarted() {
		return started;
	}

	private void setStarted(boolean started) {
		this.started = started;
	}

	static XPush singleton() {
		return singleton;
	}

	Context getApplicationContext() {
		return applicationContext;
	}

	void setApplicationContext(Context ctx) {
		applicationContext = ctx;
	}

	/**
	 * The context is null until start stores it, so this and the helpers built on it throw
	 * NullPointerException if called before start.
	 */
	ApplicationInfo getAppInfo() {
		return singleton().getApplicationContext().getApplicationInfo();
	}

	PackageManager getPackageManager() {
		return singleton().getApplicationContext().getPackageManager();
	}

	int getAppIcon() {
		ApplicationInfo appInfo = singleton().getAppInfo();
		// Returns -1 when no ApplicationInfo is available, otherwise the resource id of the app
		// icon.
		return appInfo != null ? appInfo.icon : -1;
	}

	String getAppName() {
		// Resolves the readable label through the PackageManager, fetching ApplicationInfo again
		// for the call; null when no ApplicationInfo is available.
		return singleton().getAppInfo() != null ? singleton().getPackageManager().getApplicationLabel(singleton().getAppInfo()).toString() : null;
	}

	String getPackageName() {
		return singleton().getApplicationContext().getPackageName();
	}

	private boolean checkRequiredPermission(String permission) {
		boolean result = true;
		// Any result other than PERMISSION_DENIED counts as granted; a denied permission is logged
		// by name so the missing manifest entry is easy to find.
		if (PackageManager.PERMISSION_DENIED == singleton().getPackageManager().checkPermission(permission, singleton().getPackageName())) {
			Logger.error("AndroidManifest.xml missing required permission: " + permission);
			result = false;
		}
		return result;
	}

	private boolean checkManifest() {
		boolean ret = true;
		// Uses &= rather than && so every permission is checked and each missing one is logged,
		// not just the first.
		ret &= checkRequiredPermission(Manifest.permission.INTERNET);
		ret &= checkRequiredPermission(Manifest.permission.ACCESS_NETWORK_STATE);
		ret &= checkRequiredPermission(Manifest.permission.ACCESS_WIFI_STATE);
		return ret;
	}

	public synchronized static boolean start(Application app) {
		if(app == null) {
			throw new NullPointerException("Application argument must not be null");
		}
		
		boolean result = true;
		
		// Example: a second start after a successful one logs in debug mode and returns false
		// without running init again.
		if(singleton().isStarted()) {
			if(Logger.isDebugEnable()) {
				Logger.d("XPush Service is running now.");
			}
			result = false;
		} else {
			// The context is stored before the checks, so it stays set even when start returns
			// false for a missing permission or disabled push.
			singleton().setApplicationContext(app.getApplicationContext());
			if(!singleton().checkManifest()) {
				result = false;
			} else if(!XPushConfig.isPushEnable()) {
				Logger.error("XPush service is disable");
				result = false;
			} else {
				PushManager.init(app);
				
				// The flag is set only after PushManager.init returns; if init throws, the
				// exception leaves start with the flag still false.
				singleton().setStarted(true);
				
				result = singleton().isStarted();				
			}
			
		}

		return result;
	}
	
	public synchronized static void stop(Context context) {
		// Stops the service through PushHelper and clears the flag, so the next start runs the
		// full checks and init again.
		PushHelper.stopPushService(context);
		singleton().setStarted(false);
	}
	
	static void setTag(Context context, String tagName) {
		// Passing null as the value means the tag is sent with the value "-", which the
		// three-argument overload substitutes for null or empty values.
		setTag(context, tagName, null);
	}
	
	public static boolean setTag(Context context, String tagName, String tagValue) {
		boolean result = true;
		
		try {
			if(CommonHelper.isNullContext(context, "QPushHelper.setTag()...")) {
				return false;
			}
			// Inputs pass through CommonHelper.makeStringFine before validation; an empty name, or
			// a name or value longer than 256 characters, returns false without broadcasting.
			tagName = CommonHelper.makeStringFine(tagName);
			tagValue = CommonHelper.makeStringFine(tagValue);
			if(tagName == null ||tagName.length() == 0) {
				Logger.error("tagValue in QPushHelper.setTag() cann't be null or empty!");
				return false;
			}
			if(tagName.length() > 256) {
				Logger.error("tagName exceed 256 bytes.");
				return false;
			}
			Map<String, String> tagsMap = new HashMap<String, String>();
			// Example: setTag(ctx, "city", "") builds the map {city=-}, which becomes the JSON tag
			// map {"city":"-"} in the SetTagEvent.
			if(tagValue == null || tagValue.length() == 0) {
				tagValue = "-";
			}
			if(tagValue.length() > 256) {
				Logger.e("tagValue exceed 256 bytes.");
				return false;
			}
			tagsMap.put(tagName, tagValue);
			result = setTag(context, tagsMap);
		} catch(Throwable th) {
			Logger.e(th);
			result = false;
		}
		
		return result;
	}

	private static boolean setTag(Context context, Map<String, String> tagsMap) {
		boolean result = true;
		
		if(CommonHelper.isNullContext(context, "XPush.setTag()...")) {
			return false;
		}
		
		// A null or empty map is rejected so no event with an empty tag map is broadcast.
		if(tagsMap == null || tagsMap.size() == 0) {
			Logger.error("tagsMap in XPush.setTag() cann't be null or empty!");
			return false;
		}
		SetTagEvent event = new SetTagEvent();
		event.setPackageName(context.getPackageName());
		event.setTagMap(new JSONObject(tagsMap));
		event.setAppKey(XPushConfig.getAppKey(context));

		Intent intent = event.toIntent();
		// A plain broadcast with no receiver permission; a true result means only that the intent
		// was handed to the system, not that a receiver handled it.
		context.sendBroadcast(intent, null);
		
		return result;
	}
	
	static void delTag(Context context, String tagName) {
		// The empty value is turned into "-" by the overload below, matching how setTag sends a
		// tag set without a value.
		delTag(context, tagName, "");
	}
	
	public static boolean delTag(Context context, String tagName, String tagValue) {
		boolean result = true;
		try {
			if(CommonHelper.isNullContext(context, "XPush.setTag()...")) {
				return false;
			}

			tagName = CommonHelper.makeStringFine(tagName);
			tagValue = CommonHelper.makeStringFine(tagValue);
			
			if(tagName == null || tagName.length() == 0) {
				Logger.error("tagKey in XPush.delTag() cann't be null or empty!");
				return false;
			}
			
			if(tagName.length() > 256) {
				Logger.error("tagName exceed 256 bytes.");
				return false;
			}
			
			Map<String, String> map = new HashMap<String, String>();
			// Empty values become "-" so a deletion names the same pair that setTag sends for a
			// tag set without a value.
			if(tagValue == null || tagValue.length() == 0) {
				tagValue = "-";
			}
			map.put(tagName, tagValue);
			result = delTag(context, map);
		} catch(Throwable th) {
			Logger.e(th);
			result = false;
		}
		
		return result;
	}
	
	static boolean delTag(Context context, Map<String, String> tagsMap) {
		boolean result = true;
		
		if(CommonHelper.isNullContext(context, "XPush.delTag()...")) {
			return false;
		}
		
		if(tagsMap == null || tagsMap.size() == 0) {
			Logger.error("tagsList in XPush.delTag() cann't be null or empty!");
			return false;
		}
		DelTagEvent event = new DelTagEvent();
		event.setPackageName(context.getPackageName());
		event.setTagMap(new JSONObject(tagsMap));
		event.setAppKey(XPushConfig.getAppKey(context));

		Intent intent = event.toIntent();
		// Sent as an ordered broadcast, so receivers get the intent one at a time in priority
		// order, unlike the plain broadcast setTag uses.
		context.sendOrderedBroadcast(intent, null);
		
		return result;
	}
	
	public static void setAliasName(Context context, String aliasName) {
		try {
			if (CommonHelper.isNullContext(context,
					"XPush.setAliasName()...")) {
				return;
			}

			aliasName = CommonHelper.makeStringFine(aliasName);

			if (aliasName == null || aliasName.length() == 0) {
				Logger.error("aliasName in XPush.setAliasName() cann't be null or empty!");
				return;
			}

			if (aliasName.length() > 256) {
				Logger.error("aliasName exceed 256 bytes.");
				return;
			}
			
			Map<String, String> tagsMap = new HashMap<String, String>();
			// The alias travels as a single-entry tag map under the reserved key
			// "xg_kw_tag_001_alias", the same key used for the stored preference.
			tagsMap.put("xg_kw_tag_001_alias", aliasName);
			
			//save anyway
			PushPreferences.putString(context, "xg_kw_tag_001_alias", aliasName);
			// The alias is stored before the broadcast, so getAliasName returns it even if sending
			// the event then fails.
			Logger.d("set alias name:" + aliasName);
			
			SetAliasNameEvent event = new SetAliasNameEvent();
			event.setPackageName(context.getPackageName());
			event.setTagMap(new JSONObject(tagsMap));
			event.setAppKey(XPushConfig.getAppKey(context));

			Intent intent = event.toIntent();
			context.sendOrderedBroadcast(intent, null);

		} catch (Throwable th) {
			// Failures are only logged; the method returns nothing, so callers cannot tell whether
			// the alias event was sent.
			Logger.e(th);
			
		}

	}
	
	public static void delAliasName(Context context, String aliasName) {
		try {
			if (CommonHelper.isNullContext(context,
					"XPush.delAliasName()...")) {
				return;
			}

			aliasName = CommonHelper.makeStringFine(aliasName);

			if (aliasName == null || aliasName.length() == 0) {
				Logger.error("aliasName in XPush.delAliasName() cann't be null or empty!");
				return;
			}

			if (aliasName.length() > 256) {
				Logger.error("aliasName exceed 256 bytes.");
				return;
			}
			
			Map<String, String> tagsMap = new HashMap<String, String>();
			tagsMap.put("xg_kw_tag_001_alias", aliasName);
			
			//clear the stored alias only if it matches
			String oldAliasName = getAliasName(context);
			// getAliasName returns "" when nothing is stored, so with no stored alias the
			// comparison fails and only the warning is logged; the delete event is broadcast in
			// every case.
			if(oldAliasName.equals(aliasName)) {
				PushPreferences.putString(context, "xg_kw_tag_001_alias", "");
				Logger.d("delete alias name:" + aliasName);
			} else {
				Logger.w("alias name: "  + " is not equals the old one :" + aliasName + oldAliasName);
			}
			
			DelAliasNameEvent event = new DelAliasNameEvent();
			event.setPackageName(context.getPackageName());
			event.setTagMap(new JSONObject(tagsMap));
			event.setAppKey(XPushConfig.getAppKey(context));

			Intent intent = event.toIntent();
			context.sendOrderedBroadcast(intent, null);

		} catch (Throwable th) {
			Logger.e(th);
		}

	}
	
	static String getAliasName(Context context) {
		if(CommonHelper.isNullContext(context, "XPush.getAliasName()...")) {
			return "";
		}
		
		// Reads the alias saved by setAliasName; "" both when none is stored and when the context
		// check fails.
		return PushPreferences.getString(context, "xg_kw_tag_001_alias", "");
	}
	
	public static void requestDeviceToken(Context context) {
		if(CommonHelper.isNullContext(context, "XPush.requestDeviceToken()...")) {
			return;
		}
	}
	
	public static void setNotificationBuilder(Context context, int notificationBulderId, PushNotificationBuilder notificationBuilder) {
		if(CommonHelper.isNullContext(context, "XPush.setNotificationBuilder()...")) {
			return;
		}
		
		// Example: ids 1 and 4096 are accepted, while 0 or 4097 are logged and ignored.
		if(notificationBulderId < 1 || notificationBulderId > 0x1000) {
			Logger.error("notificationBulderId out of range [1, 4096].");
			return;
		}
		if(notificationBuilder == null ) {
			Logger.error("notificationBuilder is null.");
			return;
		}
		// The builder is saved under its id through MessageHelper, and getNotificationBuilder
		// reads it back by the same id.
		MessageHelper.saveNotificationBuilder(context, notificationBulderId, notificationBuilder);
	}
	
	public static PushNotificationBuilder getNotificationBuilder(Context context, int buildId) {
		return MessageHelper.getNotificationBuilder(context, buildId);
	}
	
	public static void activityStarted(Activity activity) {
		try {
			if(CommonHelper.isNullContext(activity, "XPush.activityStarted()...")) {
				return;
			}
			
			Intent intent = activity.getIntent();
			
			// The "com.tencent.xinge.MSG" int extra marks an intent launched from a push message;
			// without it the default -1 ends the method and nothing is tracked.
			if(intent.getIntExtra("com.tencent.xinge.MSG", -1)== -1) {
				return;
			}
			
			//统计消息打开率
			String msgId = intent.getStringExtra("msgid");
			// A missing action_type extra is reported as "0".
			int actionInt = intent.getIntExtra("action_type", 0);
			String action = String.valueOf(actionInt);
			
			Properties prop = new Properties();
			prop.setProperty("msgid", msgId);
			prop.setProperty("action_type", action);
			Analytics.trackMtaCustomEvent(activity, "MTA_PUSH_O", prop);
			
            //统计通知对应的页面的前后台状态
    		Properties map = new Properties();
    		map.setProperty("activity", activity.getClass().getName());
    		// Starts a timed MTA_PUSH_T event tagged with the activity class name; activityStoped
    		// ends it with the same event key and class name.
    		Analytics.trackMtaCustomBeginEvent(activity, "MTA_PUSH_T", map);
			
		} catch(Throwable th) {
			Logger.e(th);
		}
		
	}
	
	public static void activityStoped(Activity activity) {
		try {
			if(CommonHelper.isNullContext(activity, "XPush.activityStoped()...")) {
				return;
			}
			
			Properties map = new Properties();
    		map.setProperty("activity", activity.getClass().getName());
    		// Sent on every stop, whether or not the activity was opened from a push message.
    		Analytics.trackMtaCustomEndEvent(activity, "MTA_PUSH_T", map);
		} catch(Throwable th) {
			Logger.e(th);
		}
	}

	static void onMessageReceived(Context context, Intent intent) {
		
		if(CommonHelper.isNullContext(context, "XPush.onMessageReceived()...")) {
			return;
		}
		
		if(intent == null) {
			return;
		}
		
		// Applies the same push-marker check as activityStarted, then records MTA_PUSH_O with only
		// the message id and no action type.
		if(intent.getIntExtra("com.tencent.xinge.MSG", -1)== -1) {
			return;
		}
		
		String msgId = intent.getStringExtra("msgid");
		
		Properties prop = new Properties();
		prop.setProperty("msgid", msgId);
		Analytics.trackMtaCustomEvent(context, "MTA_PUSH_O", prop);
		
	}
	
}
