package com.pay.api;

/**
 * The game's side of the buy flow: the result, or a new login that the pay server asks for.
 */
public interface IAPPayGameServiceCallBack {
	void PayGameNeedLogin();

	void PayGameServiceCallBack(APPayResponseInfo response);
}
