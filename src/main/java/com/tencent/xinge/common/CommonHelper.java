/*
 * Small static helpers used across the code: logging a null context, trimming strings, reading
 * manifest meta-data, null-skipping JSON puts, permission checks, and finding a package's launcher
 * activity.
 */
package com.tencent.xinge.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHelper {

    /**
     * Returns true when ctx is null and logs the location supplied by the caller, so callers can
     * return early.
     */
    public static boolean isNullContext(Context ctx, String where) {
        if (ctx == null) {
            Logger.error("null context in " + where);
            return true;
        }
        return false;
    }

    public static String makeStringFine(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Returns the raw meta-data value, which need not be a String. A missing key or any error
     * gives defValue.
     */
    public static Object getMetaData(Context ctx, String name, Object defValue) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(name)) {
                return info.metaData.get(name);
            }
        } catch (Throwable th) {
            Logger.e(th);
        }
        return defValue;
    }

    /**
     * Null values are skipped, so an absent field leaves no key instead of a JSON null.
     */
    public static void jsonPut(JSONObject json, String name, Object value) {
        if (value == null) {
            return;
        }
        try {
            json.put(name, value);
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    public static boolean checkPermission(Context ctx, String permission) {
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    // 包的启动Activity
    public static String getMainActivity(Context ctx, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // With several launcher activities, the first one the package manager returns is used. If
        // there are none, the result is null.
        return list.get(0).activityInfo.name;
    }
}
