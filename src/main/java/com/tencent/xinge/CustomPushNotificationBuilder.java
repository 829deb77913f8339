/*
 * Builds a notification whose content view is an app-supplied RemoteViews layout. Optional icon,
 * title and text views inside it are filled from the inherited fields. Each id stays 0 until its
 * setter is called, and 0 means that part is skipped. With layoutId 0 the standard builder content
 * is kept. encode and decode extend the base JSON with the four layout ids, so a builder can be
 * stored and restored later.
 */
package com.tencent.xinge;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// 用应用自己的布局显示通知: 布局与其中图标、标题、内容的view id
public class CustomPushNotificationBuilder extends PushNotificationBuilder {
	private int layoutId = 0;

	private int layoutIconId = 0;

	private int layoutTitleId = 0;

	private int layoutTextId = 0;

	public CustomPushNotificationBuilder setLayoutId(int layoutId) {
		this.layoutId = layoutId;
		return this;
	}

	public CustomPushNotificationBuilder setLayoutIconId(int layoutIconId) {
		this.layoutIconId = layoutIconId;
		return this;
	}

	public CustomPushNotificationBuilder setLayoutTitleId(int layoutTitleId) {
		this.layoutTitleId = layoutTitleId;
		return this;
	}

	public CustomPushNotificationBuilder setLayoutTextId(int layoutTextId) {
		this.layoutTextId = layoutTextId;
		return this;
	}

	@Override
	public String getType() {
		return "custom";
	}

	@Override
	public Notification buildNotification(Context ctx) {
		Notification notification = newBuilder(ctx).getNotification();
		// With no layout, the notification from newBuilder is returned unchanged apart from the
		// flags.
		if (layoutId != 0) {
			RemoteViews views = new RemoteViews(ctx.getPackageName(), layoutId);
			if (layoutIconId != 0) {
				views.setImageViewResource(layoutIconId, icon);
			}
			if (layoutTitleId != 0) {
				// Same fallback as newBuilder: a null title shows the application label.
				views.setTextViewText(layoutTitleId, title != null ? title : ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()));
			}
			if (layoutTextId != 0) {
				// The text view shows tickerText, the same text newBuilder uses as content text.
				views.setTextViewText(layoutTextId, tickerText);
			}
			notification.contentView = views;
		}
		notification.flags |= flags;
		return notification;
	}

	@Override
	public void encode(JSONObject json) {
		super.encode(json);
		CommonHelper.jsonPut(json, "layout", layoutId);
		CommonHelper.jsonPut(json, "layout_icon", layoutIconId);
		CommonHelper.jsonPut(json, "layout_title", layoutTitleId);
		CommonHelper.jsonPut(json, "layout_text", layoutTextId);
	}

	@Override
	public void decode(String str) {
		// The string is parsed twice, once by the base for its fields and once here. A parse error
		// in either place is only logged, and the affected fields keep their previous values.
		super.decode(str);
		try {
			JSONObject json = new JSONObject(str);
			// optInt gives 0 for a missing key, which buildNotification treats as unset.
			layoutId = json.optInt("layout");
			layoutIconId = json.optInt("layout_icon");
			layoutTitleId = json.optInt("layout_title");
			layoutTextId = json.optInt("layout_text");
		} catch (JSONException e) {
			Logger.e(e);
		}
	}
}
