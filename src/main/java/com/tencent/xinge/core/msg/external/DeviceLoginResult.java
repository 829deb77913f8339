/*
 * Carries the server's login reply as the integer r, encoded to and decoded from JSON.
 */
package com.tencent.xinge.core.msg.external;

import org.json.JSONException;
import org.json.JSONObject;

// 登录结果, r为0表示成功
public class DeviceLoginResult extends ExternalMsg {
	public int r = -1;

	@Override
	public int getType() {
		return DEVICE_LOGIN_RESULT_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("r", r);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		// A missing r decodes as -1, which XPushService treats as a failure.
		r = json.optInt("r", -1);
	}
}
