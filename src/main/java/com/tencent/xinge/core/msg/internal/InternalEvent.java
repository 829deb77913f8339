/*
 * Carries events between parts of the push service as Android Intents. encode writes a JSON
 * envelope with the type code under "t", an optional source under "s" and the subclass's own
 * fields in a nested object under "o". toIntent stores that string in an extra of a fixed internal
 * action. fromIntent and decode read it back, choose a subclass by type and let it fill itself
 * from "o". Any failure while encoding or decoding is logged and yields null.
 */
package com.tencent.xinge.core.msg.internal;

import android.content.Intent;

import com.tencent.xinge.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InternalEvent {

	/**
	 * These values are the "t" codes; PACKAGE_REMOVED_TYPE has no case in decode, so such an event
	 * decodes to null.
	 */
	public static final int STOP_SERVICE_TYPE = 1;
	public static final int REGISTER_APP_TYPE = 2;
	public static final int SERVICE_LOCATION_TYPE = 3;
	// 将消息发送通知显示在UI上
	public static final int MESSAGE_TYPE = 4;
	public static final int HEART_BEAT_TYPE = 5;
	public static final int SAVE_DEVICE_TOKEN_TYPE = 6;
	// 重新连接推送服务器
	public static final int RECONNECT_PUSH_SERVER_TYPE = 7;
	// 设置标签
	public static final int SET_TAG_TYPE = 8;
	// 删除标签
	public static final int DEL_TAG_TYPE = 9;

	public static final int SET_ALIAS_NAME_TYPE = 10;
	public static final int DEL_ALIAS_NAME_TYPE = 11;

	public static final int START_SERVICE_TYPE = 100;
	public static final int PACKAGE_REMOVED_TYPE = 70;
	/**
	 * Optional sender tag: it is written only when non-null and restored only when "s" is present.
	 */
	protected String src;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public abstract int getType();

	protected abstract void onEncode(JSONObject json) throws JSONException;

	protected abstract void onDecode(JSONObject json) throws JSONException;

	/**
	 * Returns null when building the JSON throws, including exceptions from a subclass's onEncode.
	 */
	public String encode() {
		String rslt = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("t", this.getType());
			if (this.src != null) {
				obj.put("s", this.src);
			}//源
			JSONObject inner = new JSONObject();
			this.onEncode(inner);// json 参数
			obj.put("o", inner);//json内容
			rslt = obj.toString();
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return rslt;
	}

	// 将事件编码后封装为内部Intent
	public Intent toIntent() {
		Intent intent = new Intent("com.tencent.xinge.push.action.internal");
		String data = this.encode();
		// A null from encode is stored as is, and decode on the receiving side then fails on it
		// and returns null.
		intent.putExtra("internal-data", data);
		intent.putExtra("XINGE.VERSION", "1.1.1");
		return intent;
	}

	// 获取Intent中的数据data,然后在decode成基础数据
	public static InternalEvent fromIntent(Intent intent) {
		String data = intent.getStringExtra("internal-data");
		return decode(data);
	}

	// 解码
	public static InternalEvent decode(String data) {
		InternalEvent rslt = null;
		try {
			// 根据类型新建对应的事件对象，例如MESSAGE_TYPE类型对应MessageEvent
			JSONObject obj = new JSONObject(data);
			int type = obj.getInt("t");// 根据t决定getxxx
			switch (type) {
			case STOP_SERVICE_TYPE:
				rslt = new StopPushServiceEvent();
				break;
			case REGISTER_APP_TYPE:
				rslt = new RegisterAppEvent();
				break;
			case SERVICE_LOCATION_TYPE:
				rslt = new ServiceLocationEvent();
				break;
			case MESSAGE_TYPE:
				if (Logger.isDebugEnable()) {
					Logger.d("SHOW_NOTIFICATION_TYPE");
				}
				rslt = new MessageEvent();
				break;
			case HEART_BEAT_TYPE:
				rslt = new HeartbeatEvent();
				break;
			case SAVE_DEVICE_TOKEN_TYPE:
				rslt = new SaveDeviceTokenEvent();
				break;
			case RECONNECT_PUSH_SERVER_TYPE:
				rslt = new ReconnectPushServerEvent();
				break;
			case SET_TAG_TYPE:
				rslt = new SetTagEvent();
				break;
			case DEL_TAG_TYPE:
				rslt = new DelTagEvent();
				break;
			case SET_ALIAS_NAME_TYPE:
				rslt = new SetAliasNameEvent();
				break;
			case DEL_ALIAS_NAME_TYPE:
				rslt = new DelAliasNameEvent();
				break;
			case START_SERVICE_TYPE:
				rslt = new StartPushServiceEvent();
				break;
			default:
				if (Logger.isDebugEnable()) {
					Logger.e("Invalid type:" + type + " to decode internal msg");
				}
			}
			if (rslt != null) {
				// Known types require an "o" object: if it is missing, getJSONObject throws and
				// the whole decode returns null.
				rslt.onDecode(obj.getJSONObject("o"));
			}
			if (rslt != null && obj.has("s")) {
				rslt.src = obj.getString("s");
			}
		} catch (Exception ex) {
			Logger.e(ex);
			rslt = null;
		}
		return rslt;
	}
}
