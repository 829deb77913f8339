package com.pay.api;

/**
 * The result of a pay flow as the game's callback gets it.
 */
public class APPayResponseInfo {
	public int resultCode;
	public String resultMsg;

	public APPayResponseInfo(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}
}
