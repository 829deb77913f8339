/*
 * Carries the device token string dt sent by the server, which XPushService stores when it is
 * non-empty.
 */
package com.tencent.xinge.core.msg.external;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器为设备分配的token
public class DeviceRegistrationResult extends ExternalMsg {
	public String dt;

	@Override
	public int getType() {
		return DEVICE_REGISTER_RESULT_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("dt", dt);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		// A missing dt decodes as null rather than an empty string.
		dt = json.optString("dt", null);
	}
}
