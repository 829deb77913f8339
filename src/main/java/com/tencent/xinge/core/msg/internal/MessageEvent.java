/*
 * Internal event carrying a pushed message: its text, the string ky and the integer mtype, all
 * round-tripped through JSON.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEvent extends InternalEvent {
	public String msg;

	public String ky;

	public int mtype;

	public String getMsg() {
		return msg;
	}

	@Override
	public int getType() {
		return MESSAGE_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("msg", msg);
		json.put("ky", ky);
		json.put("mtype", mtype);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		msg = json.optString("msg", null);
		ky = json.optString("ky", null);
		// A missing mtype decodes as 0, and missing strings as null.
		mtype = json.optInt("mtype");
	}
}
