/*
 * Reads device identifiers and lists the installed packages that declare a receiver for the
 * internal push action. Both identifier getters log any failure and return null.
 */
package com.tencent.xinge.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SystemHelper {

    public static String getAndroidId(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable th) {
            Logger.w(th);
        }
        return null;
    }

    public static String getIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission. Without it, the SecurityException is
            // caught below.
            return tm != null ? tm.getDeviceId() : null;
        } catch (Throwable th) {
            Logger.w(th);
        }
        return null;
    }

    // 装有XPush的应用: 接收内部广播的包
    public static List<String> getAppsWithXPush(Context ctx) {
        List<String> apps = new ArrayList<String>();
        // Matching on the action alone finds every receiver for it, across all packages.
        List<ResolveInfo> list = ctx.getPackageManager().queryBroadcastReceivers(new Intent("com.tencent.xinge.push.action.internal"), 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                String pkg = info.activityInfo.packageName;
                // A package with several matching receivers is listed once, in the order it was
                // first seen.
                if (!apps.contains(pkg)) {
                    apps.add(pkg);
                }
            }
        }
        return apps;
    }
}
