/*
 * Platform strategy that builds the common request model and never asks for a uin login.
 */
package com.pay.common;

import com.pay.network.request.APRequestModel;
import com.pay.network.request.APRequestModelComm;

public class APPlatformQzone implements IAPPlatform {

	@Override
	public APRequestModel CreateRequestModel() {
		return new APRequestModelComm();
	}

	@Override
	public boolean IsNeedUinLogin() {
		return false;
	}	
}
