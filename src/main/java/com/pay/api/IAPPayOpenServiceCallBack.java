package com.pay.api;

/**
 * The game's side of the open service: the result, or a new login that the pay server asks for.
 */
public interface IAPPayOpenServiceCallBack {
	void PayOpenServiceNeedLogin();

	void PayOpenServiceCallBack(APPayResponseInfo response);
}
