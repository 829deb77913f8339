/*
 * Internal event carrying four device strings, aid, dt, imei and mac, round-tripped through JSON.
 * Each missing key decodes as null.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDeviceTokenEvent extends InternalEvent {
	public String aid;

	public String dt;

	public String imei;

	public String mac;

	@Override
	public int getType() {
		return SAVE_DEVICE_TOKEN_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		// JSONObject.put with a null value removes the key, so null fields are simply absent.
		json.put("aid", aid);
		json.put("dt", dt);
		json.put("imei", imei);
		json.put("mac", mac);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		aid = json.optString("aid", null);
		dt = json.optString("dt", null);
		imei = json.optString("imei", null);
		mac = json.optString("mac", null);
	}
}
