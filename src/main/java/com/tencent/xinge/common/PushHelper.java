/*
 * Static wrappers that turn SDK events into intents and hand them either to XPushService or to
 * broadcast receivers. Each method first asks CommonHelper.isNullContext about the context and
 * does nothing when that returns true. Service events are addressed to XPushService by class.
 * Broadcasts are limited to this app's package, to a package named by the caller or the payload,
 * or are sent with no package set here.
 */
package com.tencent.xinge.common;

import android.content.Context;
import android.content.Intent;

import com.tencent.xinge.XPushService;
import com.tencent.xinge.core.msg.external.ReceiveMessageResult;
import com.tencent.xinge.core.msg.internal.MessageEvent;
import com.tencent.xinge.core.msg.internal.PackageRemovedEvent;
import com.tencent.xinge.core.msg.internal.ReconnectPushServerEvent;
import com.tencent.xinge.core.msg.internal.RegisterAppEvent;
import com.tencent.xinge.core.msg.internal.SaveDeviceTokenEvent;
import com.tencent.xinge.core.msg.internal.ServiceLocationEvent;
import com.tencent.xinge.core.msg.internal.StartPushServiceEvent;
import com.tencent.xinge.core.msg.internal.StopPushServiceEvent;
import com.tencent.xinge.core.push.DeviceToken;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {


  public static void startPushService(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.startPushService()...")) {
      return;
    }

    Intent intent = new StartPushServiceEvent().toIntent();
    intent.setClass(ctx, XPushService.class);
    ctx.startService(intent);
  }

  public static void startPushServiceWithNetworkStatusChange(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.startPushServiceWithNetworkStatusChange()...")) {
      return;
    }

    Intent intent = new ReconnectPushServerEvent().toIntent();
    intent.setClass(ctx, XPushService.class);
    ctx.startService(intent);
  }

  /**
   * Stops XPushService directly; the event intent serves only to identify the service by class.
   */
  public static void stopService(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.stopPushService()...")) {
      return;
    }

    Intent intent = new StopPushServiceEvent().toIntent();
    intent.setClass(ctx, XPushService.class);
    ctx.stopService(intent);
  }

  public static void registerApplication(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.registerApplication()...")) {
      return;
    }

    RegisterAppEvent msg = new RegisterAppEvent(ctx);
    Intent intent = msg.toIntent();
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Unlike stopService, this broadcasts the stop event instead of stopping the service.
   */
  public static void stopPushService(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.stopPushService()...")) {
      return;
    }

    StopPushServiceEvent msg = new StopPushServiceEvent();
    Intent intent = msg.toIntent();
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Broadcasts this app's package name with no target package set here.
   */
  public static void broadcastBackgroundServiceLocation(Context ctx)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.broadcastBackgroundServiceLocation()...")) {
      return;
    }

    Intent intent = new ServiceLocationEvent(ctx.getPackageName()).toIntent();
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Same event as broadcastBackgroundServiceLocation, but delivered only to the given package.
   */
  public static void sendBackgroundServiceLocation(Context ctx, String packagename)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.sendBackgroundServiceLocation()...")) {
      return;
    }

    Intent intent = new ServiceLocationEvent(ctx.getPackageName()).toIntent();
    intent.setPackage(packagename);
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Copies the four token fields into the event and limits the broadcast to this package; token
   * must be non-null.
   */
  public static void broadcastDeviceToken(Context ctx, DeviceToken token)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.broadcastDeviceToken()...")) {
      return;
    }

    SaveDeviceTokenEvent event = new SaveDeviceTokenEvent();
    event.aid = token.getAndroidId();
    event.dt = token.getToken();
    event.imei = token.getImei();
    event.mac = token.getMac();

    Intent intent = event.toIntent();
    intent.setPackage(ctx.getPackageName());
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Sends the same token data as plainly named extras on a public action, limited to this app's
   * own receivers.
   */
  public static void sendDeviceTokenToApp(Context ctx, DeviceToken token)
  {
    if (CommonHelper.isNullContext(ctx, "PushHelper.sendDeviceTokenToApp()...")) {
      return;
    }

    Intent intent = new Intent("com.tencent.xinge.push.action.GET_DEVICE_TOKEN");
    intent.putExtra("XINGE_DEVICE_TOKEN", token.getToken());
    intent.putExtra("XINGE_DEVICE_IMEI", token.getImei());
    intent.putExtra("XINGE_DEVICE_MAC", token.getMac());
    intent.putExtra("XINGE_DEVICE_ANDROID_ID", token.getAndroidId());
    intent.setPackage(ctx.getPackageName());
    ctx.sendBroadcast(intent, null);
  }

  /**
   * Routes the message to the package named by the payload's apn field. A payload that is not JSON
   * or has no apn is logged and not sent.
   */
  public static void sendMessageToSdk(Context ctx, ReceiveMessageResult result, int mtype) {
    if (CommonHelper.isNullContext(ctx, "PushHelper.showNotification()...")) {
      return;
    }

    MessageEvent event = new MessageEvent();
    event.msg = result.msg;
    event.ky = result.ky;
    event.mtype = mtype;

    try
    {
      JSONObject json = new JSONObject(event.msg);
      Intent intent = event.toIntent();
      intent.setPackage(json.getString("apn"));
      if (Logger.isDebugEnable()) Logger.d("sendMessageToSdk intent:" + intent);
      ctx.sendBroadcast(intent, null);
    } catch (JSONException e) {
      Logger.e(e);
    }
  }

  /**
   * The removed package's name travels inside the event; no target package is set here.
   */
  public static void broadcastPackageRemoved(Context ctx, String packageName) {
    if (CommonHelper.isNullContext(ctx, "PushHelper.broadcastPackageRemoved()...")) {
      return;
    }

    PackageRemovedEvent event = new PackageRemovedEvent(packageName);

    Intent intent = event.toIntent();
    ctx.sendBroadcast(intent, null);
  }

}
