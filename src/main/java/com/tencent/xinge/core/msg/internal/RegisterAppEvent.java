/*
 * Internal event naming a package under apn. The no-argument constructor leaves the name null
 * until decoding fills it.
 */
package com.tencent.xinge.core.msg.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAppEvent extends InternalEvent {
	private String packageName;

	public RegisterAppEvent() {
	}

	public RegisterAppEvent(Context ctx) {
		// Uses the package of the given context.
		this.packageName = ctx.getPackageName();
	}

	@Override
	public int getType() {
		return REGISTER_APP_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("apn", packageName);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		packageName = json.optString("apn", null);
	}
}
