/*
 * Keep-alive message with no JSON fields. XPushService sends one on a fixed schedule after login.
 */
package com.tencent.xinge.core.msg.external;

import org.json.JSONException;
import org.json.JSONObject;

// 保活消息: 编码为单个心跳字节
public class HeartbeatMsg extends ExternalMsg {

	@Override
	public int getType() {
		return HEARTBEAT_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
	}
}
