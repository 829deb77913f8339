/*
 * Empty-bodied event that makes XPushService close its socket and connect again, even while it is
 * connected.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ReconnectPushServerEvent extends InternalEvent {

	@Override
	public int getType() {
		return RECONNECT_PUSH_SERVER_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
	}
}
