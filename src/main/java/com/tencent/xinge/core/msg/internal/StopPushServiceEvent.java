/*
 * Empty-bodied event on which XPushReceiver stops the push service through PushHelper.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class StopPushServiceEvent extends InternalEvent {

	@Override
	public int getType() {
		return STOP_SERVICE_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
	}
}
