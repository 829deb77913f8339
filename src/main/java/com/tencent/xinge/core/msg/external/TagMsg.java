/*
 * Outgoing tag or alias request. The caller chooses the wire type, and the JSON body comes from a
 * TagEvent's app key and tag map.
 */
package com.tencent.xinge.core.msg.external;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.core.msg.internal.TagEvent;

import org.json.JSONException;
import org.json.JSONObject;

// 设置/删除标签与别名: SET_TAG_MSG_TYPE, DEL_TAG_MSG_TYPE, SET_APP_ALIAS_NAME_TYPE, DEL_APP_ALIAS_NAME_TYPE
public class TagMsg extends ExternalMsg {
	private final int type;

	private final TagEvent event;

	public TagMsg(int type, TagEvent event) {
		this.type = type;
		this.event = event;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		// jsonPut skips null values, so a missing app key or tag map is simply absent from the
		// JSON.
		CommonHelper.jsonPut(json, "ky", event.getAppKey());
		CommonHelper.jsonPut(json, "tags", event.getTagMap());
	}

	/**
	 * Decoding reads nothing back.
	 */
	@Override
	protected void onDecode(JSONObject json) throws JSONException {
	}
}
