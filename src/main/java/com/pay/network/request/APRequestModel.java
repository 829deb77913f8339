package com.pay.network.request;

import java.util.HashMap;

/**
 * Fills a mobile_save request for one pay channel: params gets the request's parameters, addparams
 * holds the channel's extra ones (such as "mb_pwd") to add. For the Q-card and phone-card saves
 * billno carries the card's password.
 */
public abstract class APRequestModel {

	public abstract void setSaveCoinParamsCft(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf);

	public abstract void setSaveCoinParamsBank(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf);

	public abstract void setSaveCoinParamsKJ(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf);

	public abstract void setSaveCoinParamsAcct(int amount, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf);

	public abstract void setSaveCoinParamsYB(int amount, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf);

	public abstract void setSaveCoinParamsQQcard(int payAmt, HashMap<String, String> params,
			HashMap<String, String> addparams, String amount, String billno, String pf,
			String cardNo, String verifyCode);

	public abstract void setSaveCoinParamsMcard(int payAmt, HashMap<String, String> params,
			HashMap<String, String> addparams, String amount, String billno, String pf,
			String verifyCode, String vs, String cardNo, String verifyUrl);
}
