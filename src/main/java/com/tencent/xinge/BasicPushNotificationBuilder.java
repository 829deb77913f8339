/*
 * Builds a notification with the platform's standard layout from the shared builder fields, then
 * ORs in the stored flags.
 */
package com.tencent.xinge;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder extends PushNotificationBuilder {

	@Override
	public String getType() {
		return "basic";
	}

	@Override
	public Notification buildNotification(Context ctx) {
		Notification notification = newBuilder(ctx).getNotification();
		notification.flags |= flags;
		return notification;
	}
}
