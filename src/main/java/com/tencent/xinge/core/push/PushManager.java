/*
 * Entry point that starts the push service for an application.
 */
package com.tencent.xinge.core.push;

import android.app.Application;

import com.tencent.xinge.common.PushHelper;

public class PushManager {

	// 以StartPushServiceEvent启动XPushService
	public static void init(Application app) {
		PushHelper.startPushService(app);
	}
}
