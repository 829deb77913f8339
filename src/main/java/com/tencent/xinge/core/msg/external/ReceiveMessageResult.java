/*
 * Holds the pushed message text msg and the string ky. XPushService parses msg as JSON to read its
 * mtype before forwarding it.
 */
package com.tencent.xinge.core.msg.external;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器下发的推送消息
public class ReceiveMessageResult extends ExternalMsg {
	public String msg;

	public String ky;

	@Override
	public int getType() {
		return RECEIVE_MESSAGE_RESULT_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("msg", msg);
		json.put("ky", ky);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		// Missing fields decode as null.
		msg = json.optString("msg", null);
		ky = json.optString("ky", null);
	}
}
