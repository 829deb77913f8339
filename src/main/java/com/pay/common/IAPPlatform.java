/*
 * Per-platform choice of request model and whether a uin login is needed.
 */
package com.pay.common;

import com.pay.network.request.APRequestModel;

public interface IAPPlatform {
	// 请求资源的Model
	public APRequestModel CreateRequestModel();

	// 是否需要UinLogin登陆
	public boolean IsNeedUinLogin();
}
