/*
 * Receives broadcasts and passes each one to XPush.onMessageReceived first. After that, only
 * intents carrying internal-data are handled. Decoded message events go to MessageHelper, and a
 * stop event stops the service. Tag and alias events are redirected to XPushService by
 * re-targeting the same intent, which keeps its extras.
 */
package com.tencent.xinge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.xinge.common.MessageHelper;
import com.tencent.xinge.common.PushHelper;
import com.tencent.xinge.core.msg.internal.InternalEvent;
import com.tencent.xinge.core.msg.internal.MessageEvent;

/**
 * 接收"com.tencent.xinge.push.action.internal"广播: 消息交给MessageHelper, 标签与别名交给XPushService, 停止事件停止服务
 */
public class XPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		XPush.onMessageReceived(context, intent);
		// Intents without internal-data end here, after the first call above has already seen
		// them.
		if (!intent.hasExtra("internal-data")) {
			return;
		}
		InternalEvent event = InternalEvent.fromIntent(intent);
		if (event == null) {
			return;
		}
		switch (event.getType()) {
		case InternalEvent.MESSAGE_TYPE:
			MessageHelper.handleReceiveMessage(context, (MessageEvent) event);
			break;
		case InternalEvent.STOP_SERVICE_TYPE:
			PushHelper.stopService(context);
			break;
		case InternalEvent.SET_TAG_TYPE:
		case InternalEvent.DEL_TAG_TYPE:
		case InternalEvent.SET_ALIAS_NAME_TYPE:
		case InternalEvent.DEL_ALIAS_NAME_TYPE:
			// Reusing the intent keeps internal-data, which XPushService.onStartCommand decodes
			// again.
			intent.setClass(context, XPushService.class);
			context.startService(intent);
			break;
		default:
			break;
		}
	}
}
