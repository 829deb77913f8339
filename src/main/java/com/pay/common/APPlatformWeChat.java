/*
 * Platform strategy using the common request model whose IsNeedUinLogin returns true only on its
 * first call per instance, then false.
 */
package com.pay.common;

import com.pay.network.request.APRequestModel;
import com.pay.network.request.APRequestModelComm;

public class APPlatformWeChat implements IAPPlatform {
	private boolean uinLoginPending = true;
	
	@Override
	public APRequestModel CreateRequestModel() {
		return new APRequestModelComm();
	}

	@Override
	public boolean IsNeedUinLogin() {
		if (uinLoginPending)
		{
			uinLoginPending = false;
			return true;
		}
		return uinLoginPending;
	}	
}
