/*
 * Shared base for the four tag and alias events. It holds a package name, a tag map and an app
 * key, and writes them under apn, tags and ky.
 */
package com.tencent.xinge.core.msg.internal;

import org.json.JSONException;
import org.json.JSONObject;

// 标签与别名事件的共同字段
public abstract class TagEvent extends InternalEvent {
	private String packageName;

	private JSONObject tagMap;

	private String appKey;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTagMap(JSONObject tagMap) {
		this.tagMap = tagMap;
	}

	public JSONObject getTagMap() {
		return tagMap;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		json.put("apn", packageName);
		json.put("tags", tagMap);
		json.put("ky", appKey);
	}

	@Override
	protected void onDecode(JSONObject json) throws JSONException {
		packageName = json.optString("apn", null);
		// optJSONObject gives null when tags is missing or is not an object, and TagMsg then omits
		// it.
		tagMap = json.optJSONObject("tags");
		appKey = json.optString("ky", null);
	}
}
