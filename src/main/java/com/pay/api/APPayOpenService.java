package com.pay.api;

/**
 * The open service: keeps the game's delegate.
 */
public class APPayOpenService {
	private static IAPPayOpenServiceCallBack delegate = null;

	public static void SetDelegate(IAPPayOpenServiceCallBack callBack) {
		delegate = callBack;
	}
}
