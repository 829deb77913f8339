/*
 * Builds the parameter map of a save request for each pay channel. Every public method names its
 * channel code and calls setCommParams. setCommParams writes the shared session fields from
 * APDataInterface and then copies addparams over them. The two card methods first put the card
 * number, billno and verification values into addparams. params and addparams are the caller's
 * maps and are filled in place.
 */
package com.pay.network.request;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;

import java.util.HashMap;

/**
 * The common save request: the account, session and token of APDataInterface, the quantity to buy,
 * the channel ("pay_method"), the amount to pay ("pay_amt") and the channel's own values.
 */
public class APRequestModelComm extends APRequestModel {

	/**
	 * pf comes from the argument, not from APDataInterface, so a caller can send a pf different
	 * from the session's. payAmt is written as a decimal string and buyQuantity as given.
	 */
	private void setCommParams(String payMethod, int payAmt, String buyQuantity,
			HashMap<String, String> params, HashMap<String, String> addparams, String pf) {
		APDataInterface api = APDataInterface.singleton();
		params.put("openid", api.getOpenId());
		params.put("openkey", api.getOpenKey());
		params.put("session_id", api.getSessionId());
		params.put("session_type", api.getSessionType());
		params.put("zoneid", api.getZoneId());
		params.put("pf", pf);
		params.put("pfkey", api.getPfKey());
		// "token" is the tokenId from APDataInterface, which is a different value from the GUID
		// sent as session_token.
		params.put("token", api.getTokenId());
		params.put("pay_method", payMethod);
		params.put("pay_amt", String.valueOf(payAmt));
		params.put("buy_quantity", buyQuantity);
		params.put("format", "json");
		params.put("sdkversion", "1.0.1");
		params.put("session_token", api.getGUID());
		// offer_id is added only in "dev", the same rule as in the adapters.
		if (APAppDataInterface.singleton().getEnv().equals("dev"))
			params.put("offer_id", APAppDataInterface.singleton().getOfferid());
		// putAll runs last, so a key in addparams with the same name, such as "pf", replaces the
		// value set above.
		params.putAll(addparams);
	}

	@Override
	public void setSaveCoinParamsCft(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf) {
		// cft, bank, kj, qdqb and yb take the quantity from getSaveNumber; only the card channels
		// take it from their amount argument.
		setCommParams("cft", payCash, APDataInterface.singleton().getSaveNumber(), params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsBank(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf) {
		setCommParams("bank", payCash, APDataInterface.singleton().getSaveNumber(), params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsKJ(int payCash, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf) {
		setCommParams("kj", payCash, APDataInterface.singleton().getSaveNumber(), params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsAcct(int amount, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf) {
		setCommParams("qdqb", amount, APDataInterface.singleton().getSaveNumber(), params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsYB(int amount, HashMap<String, String> params,
			HashMap<String, String> addparams, String pf) {
		setCommParams("yb", amount, APDataInterface.singleton().getSaveNumber(), params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsQQcard(int payAmt, HashMap<String, String> params,
			HashMap<String, String> addparams, String amount, String billno, String pf,
			String cardNo, String verifyCode) {
		// These keys are written into the caller's addparams map, so they are still there after
		// the call.
		addparams.put("card_no", cardNo);
		addparams.put("billno", billno);
		addparams.put("verifycode", verifyCode);
		// payAmt is the money to pay, while amount goes out as buy_quantity.
		setCommParams("qqcard", payAmt, amount, params, addparams, pf);
	}

	@Override
	public void setSaveCoinParamsMcard(int payAmt, HashMap<String, String> params,
			HashMap<String, String> addparams, String amount, String billno, String pf,
			String verifyCode, String vs, String cardNo, String verifyUrl) {
		addparams.put("card_no", cardNo);
		addparams.put("billno", billno);
		addparams.put("verifycode", verifyCode);
		// The phone card adds verifysession and verifyurl to the three keys the other card method
		// sets.
		addparams.put("verifysession", vs);
		addparams.put("verifyurl", verifyUrl);
		setCommParams("mcard", payAmt, amount, params, addparams, pf);
	}
}
