/*
 * Static logging under one tag. d and i write only while debugging is enabled, whereas w, e and
 * error always write.
 */
package com.tencent.xinge.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "XPush";

    /**
     * Process-wide switch, off by default, read by d, i and by callers of isDebugEnable.
     */
    private static boolean debugEnable = false;

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean debug) {
        debugEnable = debug;
    }

    public static void d(String msg) {
        if (debugEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debugEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(Throwable th) {
        Log.w(TAG, th);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable th) {
        // Logs the throwable with its stack trace and an empty message.
        Log.e(TAG, "", th);
    }

    // 不受调试开关影响的错误
    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
