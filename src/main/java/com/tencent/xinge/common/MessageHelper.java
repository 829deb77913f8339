/*
 * Turns incoming push payloads into either an app broadcast or a system notification, keeping the
 * state this needs in PushPreferences. handleReceiveMessage parses the JSON, checks its app key
 * and drops message ids it has already seen. It then sends mtype 1 to sendMessage and mtype 2 to
 * sendNotification, and each is followed by an arrival analytics event. sendNotification builds
 * the click intent from the nested action object. It then picks either the shared default builder,
 * tuned by the ring, vibrate, clearable and light fields, or a builder looked up by builder id,
 * and posts the notification under a persisted counter.
 */
package com.tencent.xinge.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.xinge.BasicPushNotificationBuilder;
import com.tencent.xinge.CustomPushNotificationBuilder;
import com.tencent.xinge.PushNotificationBuilder;
import com.tencent.xinge.XPush;
import com.tencent.xinge.XPushConfig;
import com.tencent.xinge.core.analytics.Analytics;
import com.tencent.xinge.core.msg.internal.MessageEvent;

import java.net.URISyntaxException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {
  /**
   * One builder instance is shared by every default notification; it is created on first use with
   * the application icon, which is set only at creation.
   */
  private static PushNotificationBuilder defaultNotifBuilder = null;
  private static final String QPUSH_NOTIFICATION_BUILDER_ID_PREFIX = "QPUSH_NOTIF_BUILDID_";

  /**
   * Preference key for a builder id; for example, id 3 gives QPUSH_NOTIF_BUILDID_3.
   */
  private static String getSavedNotificationBuilderId(int buildId) {            
    return QPUSH_NOTIFICATION_BUILDER_ID_PREFIX + String.valueOf(buildId);   
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized PushNotificationBuilder getDefaultNotificationBuilder(Context ctx) {      
    if (defaultNotifBuilder == null) {
      defaultNotifBuilder = new BasicPushNotificationBuilder();
      defaultNotifBuilder.setIcon(ctx.getApplicationInfo().icon);
    }    
    // shared by every message: each one starts from the default look, with no title of an earlier one
    defaultNotifBuilder.setDefaults(Notification.DEFAULT_ALL)
        .setFlags(Notification.FLAG_AUTO_CANCEL).setTitle(null);
    return defaultNotifBuilder;  
  }

  /**
   * Stores the builder as a one-key JSON object whose key is the builder's type and whose value is
   * the builder's own encoding as a string. getNotificationBuilder only recognises the keys
   * "basic" and "custom", so a builder of any other type reads back as null.
   */
  public static void saveNotificationBuilder(Context ctx, int buildId, PushNotificationBuilder notificationBuilder) {
    String name = getSavedNotificationBuilderId(buildId);          
    JSONObject json = new JSONObject();        
    notificationBuilder.encode(json);

    JSONObject obj = new JSONObject();            
    CommonHelper.jsonPut(obj, notificationBuilder.getType(), json.toString());     
        
    String value = obj.toString();            
    PushPreferences.putString(ctx, name, value);
  }

  /**
   * Returns null when nothing is stored under the id or when the stored object has neither
   * recognised key. A JSONException is logged and not rethrown; the result is then whatever
   * builder had been created before the exception.
   */
  public static PushNotificationBuilder getNotificationBuilder(Context ctx, int buildId) {      
    PushNotificationBuilder builder = null;      
        
    String name = getSavedNotificationBuilderId(buildId);
    String saveBuild = PushPreferences.getString(ctx, name, null);
        
    if (saveBuild != null) {        
      try {            
        if(Logger.isDebugEnable()) Logger.i("get Notification builder:" + saveBuild);
        JSONObject json = new JSONObject(saveBuild);
        String buildStr;
        if (json.has("basic")) {       
          builder = new BasicPushNotificationBuilder();
          buildStr = json.getString("basic");
        }
        else if(json.has("custom")) {
          builder = new CustomPushNotificationBuilder();
          buildStr = json.getString("custom");
        }
        else return null;

        builder.decode(buildStr);          
      } catch (JSONException e) {            
        Logger.e(e);        
      }      
    } else {        
      if(Logger.isDebugEnable()) Logger.w("PushNotificationBuilder not found :" + buildId);
    }      
    return builder;  
  }

  /**
   * Order matters here: the app key check and the repeat check run before any delivery. Because
   * isMsgidRepeat records the id as it checks it, a message later dropped for an unknown mtype
   * still counts as seen. Any Throwable is logged and swallowed.
   */
  public static void handleReceiveMessage(Context ctx, MessageEvent event) {
    try {
      if (Logger.isDebugEnable()) Logger.d("handleReceiveMessage:" + event.encode());
            
      JSONObject msgJson = new JSONObject(event.getMsg());
            
      // isNull is true both for an absent key and for a JSON null, so either case stops the
      // message.
      if (msgJson.isNull("ky")) {
        if (Logger.isDebugEnable()) Logger.e("ky is missing.");                
        return;
      }
            
      if (!msgJson.getString("ky").equals(XPushConfig.getAppKey(ctx))) {
        if (Logger.isDebugEnable()) Logger.e("appkey is not match.");                
        return;
      }
            
      // getString throws when msgid is absent; the exception is caught at the end of this method,
      // so the message is dropped.
      String msgid = msgJson.getString("msgid");
      if(isMsgidRepeat(ctx, msgid)) {
        Logger.w("msgid repeat:" + msgid + ", msg:" + event.getMsg());        
        return;
      }
            
      // Only mtype 1 and 2 reach delivery, and only those two record an arrival event.
      switch (event.mtype) {
        case 1: {
          sendMessage(ctx, msgJson);
          sendMessageArrived2Mta(ctx, msgJson);
          break;
        }                
        case 2: {
          sendNotification(ctx, msgJson);
          sendMessageArrived2Mta(ctx, msgJson);
          break;
        }                
        default: {
          if (Logger.isDebugEnable()) Logger.e("error mtype for event:" + event.encode());
          break;
        }
      }
    } catch (Throwable e) {
      Logger.e(e);
    }
  }
    
  /**
   * Broadcast limited to this app's package. content is required, because getString throws
   * JSONException when it is missing; title, custom_content and msgid are copied only when
   * present.
   */
  public static void sendMessage(Context ctx, JSONObject json) throws JSONException {
    Intent intent = new Intent("com.tencent.xinge.push.action.MESSAGE_RECEIVE");
    intent.setPackage(ctx.getPackageName());
    intent.putExtra("content", json.getString("content"));

    if (json.has("title")) {
      intent.putExtra("title", json.getString("title"));
    }

    if (json.has("custom_content")) {
    	intent.putExtra("custom_content", json.getString("custom_content"));
    }
    if(json.has("msgid")) {
      intent.putExtra("msgid", json.getString("msgid"));
    }
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Returns quietly when action, action_type or content is missing, or when the action type is
   * unknown. The action field holds JSON as a string, so it is parsed a second time.
   */
  public static void sendNotification(Context ctx, JSONObject json) throws JSONException {
    if (json.isNull("action")) {
      if (Logger.isDebugEnable()) Logger.e("action is missing.");
      return;
    }

    JSONObject actionJson = new JSONObject(json.getString("action"));
    if (actionJson.isNull("action_type")) {
      if (Logger.isDebugEnable()) Logger.e("action_type is missing.");
      return;
    }

    int actionType = actionJson.getInt("action_type");                
        
    if (!json.has("content")) {            
      if (Logger.isDebugEnable()) Logger.e("content not found");            
      return;        
    }
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);        
    Intent intent = null;

    // Type 1 opens an app screen: either a full intent URI launched at once, or an internal-action
    // intent aimed at a named activity or the main activity. Type 2 opens the URL with
    // ACTION_VIEW.
    switch (actionType) {            
      case 1:                
        if (!actionJson.isNull("intent")) {
          try {
            String toIntent = actionJson.getString("intent");
            if (toIntent.length() > 0) {
              if (Logger.isDebugEnable()) Logger.d("intent:" + toIntent);
              intent = Intent.parseUri(toIntent, 0);
              // The selector is removed and the URI read and write grant flags are cleared, so the
              // parsed intent reaches only what it names and carries no URI permission grants.
              intent.setSelector(null);
              intent.setFlags(intent.getFlags()
                  & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
              // Needed to start an activity from a context that is not an Activity.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              if(!json.isNull("custom_content")) intent.putExtra("custom_content", json.getString("custom_content"));
              ctx.startActivity(intent);
              // This path opens the activity directly and posts no notification.
              return;
            }
          } catch (URISyntaxException e) {
            Logger.e(e);
          }
        }

        if (intent == null) {
          intent = new Intent("com.tencent.xinge.push.action.internal");
        }

        // A missing or blank activity falls back to the package's main activity; if none is found,
        // the intent keeps only its action.
        if (actionJson.isNull("activity") || actionJson.getString("activity").trim().length() == 0) {
          String mainActivity = CommonHelper.getMainActivity(ctx, ctx.getPackageName());
          if(mainActivity != null) {
            intent.setClassName(ctx.getApplicationContext(), mainActivity);
          }
        } else {
          String showActivityName = actionJson.getString("activity");
          intent.setClassName(ctx.getApplicationContext(), showActivityName);
        }
        break;
      case 2:
        // The browser field is itself a JSON string that holds the url.
        String browser = actionJson.getString("browser");
        if (browser == null || browser.trim().length() == 0) {
          if (Logger.isDebugEnable()) Logger.e("browser is null or empty.");

                        return;
                    }
                    
                    JSONObject browserJson = new JSONObject(browser);            
                    String url = browserJson.getString("url");            
                    if (url != null && url.trim().length() != 0) {                
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));                
                    }
                    else {
                      if (Logger.isDebugEnable()) Logger.e("url is null or empty.");
                        return;
                    }
                    break;
            default:                
              if (Logger.isDebugEnable()) Logger.e("error action type: " + actionType);                            
              return;
        }

        // A missing builder_id, or 0, selects the default builder and its per-message options.
        int buildid = 0;            
        if(json.has("builder_id")) {
            buildid = json.getInt("builder_id");
        }
        
        PushNotificationBuilder build;            
        if(buildid == 0) {
            build = MessageHelper.getDefaultNotificationBuilder(ctx);
            // Starts from DEFAULT_ALL. A ring or vibrate value of 0 clears its bit and any other
            // value sets it; for example, ring 0 and vibrate 1 gives DEFAULT_ALL without
            // DEFAULT_SOUND.
            int notificationDefaults = Notification.DEFAULT_ALL;
            if(!json.isNull("ring")){                        
                if(json.getInt("ring") == 0) {
                    notificationDefaults = notificationDefaults & (~Notification.DEFAULT_SOUND);                        
                }
                else {                        
                    notificationDefaults |= Notification.DEFAULT_SOUND;
                }
            }
            if(!json.isNull("vibrate")){
                if(json.getInt("vibrate") == 0) {
                    notificationDefaults = notificationDefaults &  (~Notification.DEFAULT_VIBRATE);
                }
                else {                 
                    notificationDefaults |= Notification.DEFAULT_VIBRATE;
                }
            }
            // getDefaultNotificationBuilder has already set FLAG_AUTO_CANCEL, so clearable 0
            // leaves both that flag and FLAG_NO_CLEAR set.
            if(!json.isNull("clearable")) {
                if(json.getInt("clearable") == 0) {
                    build.setFlags(build.getFlags() | Notification.FLAG_NO_CLEAR);
                }
                else {
                    build.setFlags(build.getFlags() | Notification.FLAG_AUTO_CANCEL);
                }
            }
            if(!json.isNull("light")) {
                if(json.getInt("light") == 0) {
                    build.setFlags(build.getFlags() & ~Notification.FLAG_SHOW_LIGHTS);
                }
                else {
                    build.setFlags(build.getFlags() | Notification.FLAG_SHOW_LIGHTS);
                }
            }
            build.setDefaults(notificationDefaults);
        }
        else {
            // A builder chosen by id gets none of the ring, vibrate, clearable or light options
            // above.
            build = XPush.getNotificationBuilder(ctx, buildid);
        }

        // A failed lookup falls back to the default builder with the settings that
        // getDefaultNotificationBuilder resets.
        if(build == null) {
            build = MessageHelper.getDefaultNotificationBuilder(ctx);
        }
        
        if (json.has("title")) {
            build.setTitle(json.getString("title"));
        }

        //set extra        
        intent.putExtra("msgid", json.getString("msgid"));
        // mtype is read with getInt, which throws JSONException when it is absent, so no
        // notification is posted in that case.
        intent.putExtra("mtype", json.getInt("mtype"));
        intent.putExtra("action_type", actionType);
        intent.putExtra("com.tencent.xinge.MSG", 1);
    
        if(!json.isNull("custom_content")) {
            intent.putExtra("custom_content", json.getString("custom_content"));
        }

        // one number for all builders: it is the notification's id and its intent's request code
        int number = getNotificationNextNumberByBuilderId(ctx, 0);        
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each call gets a different request code, so FLAG_UPDATE_CURRENT does not overwrite the
        // extras of an earlier notification's pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), number, intent, PendingIntent.FLAG_UPDATE_CURRENT);        
        build.setTickerText(json.getString("content")).setContentIntent(contentIntent);
    
        Notification noti = build.buildNotification(ctx);    
        
        // The id changes on each call, so a new notification is added rather than replacing the
        // previous one.
        nm.notify(number, noti);            
    }

    /**
     * Returns the stored value and saves value + 1, so the first call gives 0. Once the stored
     * value reaches Integer.MAX_VALUE - 1 it restarts at 0, which keeps number + 1 from
     * overflowing. On failure it logs and returns whatever was read, or 0. Synchronized so that
     * two callers in this process never receive the same number.
     */
    private static synchronized int getNotificationNextNumberByBuilderId (Context ctx, int builderId) {        
        int number = 0;        
                
        try {            
            String findTag = "_XINGE_NOTIF_NUMBER_" + String.valueOf(builderId);            
            number = PushPreferences.getInt(ctx, findTag, 0);            
            if(number >= (Integer.MAX_VALUE - 1)) {                
                number = 0;                
            }            
            PushPreferences.putInt(ctx, findTag, number + 1);                      
        } catch (Throwable ex) {            
            Logger.e(ex);            
        }                
        return number;
    }

    /**
     * Records the custom event MTA_PUSH_R with msgid and mtype under the message's own app key.
     * Any failure, such as a missing field, is logged and never thrown.
     */
    public static void sendMessageArrived2Mta(Context ctx, JSONObject msg) {
        Logger.d("sendMessageArrived2Mta");
        
        try {            
            String msgid = msg.getString("msgid");            
            int msgtype = msg.getInt("mtype");            
            String appkey = msg.getString("ky");
            Properties prop = new Properties();            
            prop.setProperty("msgid", msgid);            
            prop.setProperty("mtype", String.valueOf(msgtype));
            Analytics.trackMtaCustomEvent(ctx, "MTA_PUSH_R", prop, appkey);
        } catch (Throwable e) {            
            Logger.e(e);            
        }
    }
    
    /**
     * Ids already seen, each preceded by a comma, for example ",a,b". It is loaded from
     * preferences while empty and written back on every check.
     */
    static String msgids = "";
    
    /**
     * A null id counts as a repeat. The id is wrapped in commas before matching, so "a1" does not
     * match "a12". Example: with msgids ",a,b" and msgid "b", ",b," is found in ",a,b,", so the
     * method returns true and appends nothing.
     */
    static synchronized boolean isMsgidRepeat(Context ctx, String msgid) {
        boolean ret = true;
        
        if(msgid == null) return ret;
        
        if(msgids.length() == 0) {
            msgids = PushPreferences.getString(ctx,"XG_STORED_MSGIDS", "");
        }
        
        ret = (msgids + ",").contains("," + msgid + ",");
        if(!ret) {
            msgids = msgids + "," + msgid;
        }
        
        // Past 4096 characters the first 2048 are dropped, cut by count rather than at a comma.
        if(msgids.length() > 4096) {
            msgids = msgids.substring(2048);
        }        
        PushPreferences.putString(ctx,"XG_STORED_MSGIDS", msgids);
        return ret;        
    }
}
