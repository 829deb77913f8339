/*
 * Internal event naming a removed package, written under the apn key.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageRemovedEvent extends InternalEvent {
	private String packageName;

	public PackageRemovedEvent(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int getType() {
		return PACKAGE_REMOVED_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("apn", packageName);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		// A missing apn decodes as null.
		packageName = json.optString("apn", null);
	}
}
