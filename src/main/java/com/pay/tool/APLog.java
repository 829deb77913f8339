/*
 * Logs through android.util.Log only while a static switch is on; the switch is off at start, and
 * AndroidPay.Initialize sets it from the settings file.
 */
package com.pay.tool;

import android.util.Log;

/**
 * The SDK's log: silent until AndroidPay.setLogEnable(true).
 */
public class APLog {
	private static boolean logEnable = false;

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public static void i(String tag, String msg) {
		// String.valueOf passes a null msg on as the text "null".
		if (logEnable)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (logEnable)
			Log.e(tag, String.valueOf(msg));
	}
}
