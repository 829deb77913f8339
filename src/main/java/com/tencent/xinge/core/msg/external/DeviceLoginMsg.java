/*
 * Builds the device login request for the push server. The base encode writes getType's value
 * under "t", then onEncode adds the device token, the network type and a fixed version string
 * under short keys.
 */
package com.tencent.xinge.core.msg.external;

import com.tencent.xinge.common.CommonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginMsg extends ExternalMsg {

	private String networkType = null;

	private String deviceToken;

	private String sv = "1.1.1";

	public DeviceLoginMsg() {
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	@Override
	public int getType() {
		return DEVICE_LOGIN_TYPE;
	}

	@Override
	protected void onEncode(JSONObject json) throws JSONException {
		CommonHelper.jsonPut(json, "dt", this.deviceToken);
		CommonHelper.jsonPut(json, "tn", this.networkType);
		CommonHelper.jsonPut(json, "sv", this.sv);
	}

	/**
	 * Nothing is read back, because the decode switch in ExternalMsg never builds this type.
	 */
	@Override
	protected void onDecode(JSONObject json) throws JSONException {
	}
}
