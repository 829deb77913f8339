/*
 * Holds the notification settings shared by the basic and custom builders. They are set through
 * chainable setters and turned into a platform Notification.Builder, which subclasses finish in
 * buildNotification. encode writes icon, defaults, flags and title to JSON, and decode reads them
 * back. tickerText and contentIntent are not part of that round trip, so they must be set again
 * after decode.
 */
package com.tencent.xinge;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushNotificationBuilder {
	protected int icon = 0;

	protected int defaults = 0;

	/**
	 * ORed into the built notification's flags by the subclasses after the builder has produced
	 * it.
	 */
	protected int flags = 0;

	protected String title = null;

	protected CharSequence tickerText = null;

	protected PendingIntent contentIntent = null;

	public PushNotificationBuilder setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public PushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public PushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public int getFlags() {
		return flags;
	}

	public PushNotificationBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public PushNotificationBuilder setTickerText(CharSequence tickerText) {
		this.tickerText = tickerText;
		return this;
	}

	public PushNotificationBuilder setContentIntent(PendingIntent contentIntent) {
		this.contentIntent = contentIntent;
		return this;
	}

	// "basic" 或 "custom"
	public abstract String getType();

	public abstract Notification buildNotification(Context ctx);

	// 标题为空时用应用名
	protected Notification.Builder newBuilder(Context ctx) {
		CharSequence contentTitle = title != null ? title : ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());
		Notification.Builder builder = new Notification.Builder(ctx);
		// tickerText serves as both ticker and content text. The timestamp is taken when the
		// notification is built, not when the builder was configured.
		builder.setSmallIcon(icon).setTicker(tickerText).setContentTitle(contentTitle).setContentText(tickerText)
				.setContentIntent(contentIntent).setDefaults(defaults).setWhen(System.currentTimeMillis());
		return builder;
	}

	public void encode(JSONObject json) {
		CommonHelper.jsonPut(json, "icon", icon);
		CommonHelper.jsonPut(json, "defaults", defaults);
		CommonHelper.jsonPut(json, "flags", flags);
		// jsonPut skips null values, so a null title leaves no title key.
		CommonHelper.jsonPut(json, "title", title);
	}

	public void decode(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// Any missing numeric key reads as 0.
			icon = json.optInt("icon");
			defaults = json.optInt("defaults");
			flags = json.optInt("flags");
			// With no title key this restores null, so the app-label fallback applies again.
			title = json.optString("title", null);
		} catch (JSONException e) {
			Logger.e(e);
		}
	}
}
