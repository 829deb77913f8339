/*
 * Keeps one pay session's state in a process-wide singleton that the launch, the network adapters
 * and the request model read and write. Only singleton() is synchronized; the accessors read and
 * write the fields directly, with no checks.
 */
package com.pay.tool;

import java.util.ArrayList;

/**
 * The values of one pay session: the account and session from the launch, the offer data from the
 * buy info answer, the amounts and orders of the current purchase.
 */
public class APDataInterface {
	private static APDataInterface instance = null;

	private String openId = "";
	private String openKey = "";
	private String sessionId = "";
	private String sessionType = "";
	private String zoneId = "";
	private String pf = "";
	private String pfKey = "";
	/**
	 * LaunchSaveCurrencyView sets this to APSaveAdapter.ACCOUNT_TYPE_SECURITY or
	 * ACCOUNT_TYPE_COMMON; it is 0 before the first launch.
	 */
	private int acctType = 0;
	/**
	 * LaunchSaveCurrencyView replaces this with a new random UUID on each launch, and the requests
	 * send it as session_token.
	 */
	private String GUID = "";

	private String offerName = "";
	private String unit = "";
	/**
	 * rate "1", defQautity "0" and the two flags below are defaults that hold until a buy info
	 * answer succeeds.
	 */
	private String rate = "1";
	/**
	 * setRecoQautity keeps the caller's list itself, so later changes to that list show here.
	 */
	private ArrayList<String> recoQautity = new ArrayList<String>();
	private String defQautity = "0";
	private boolean isAmtChange = true;
	private boolean isSendReport = false;

	/**
	 * saveNumber is the buy_quantity that the non-card save requests send.
	 */
	private String saveNumber = "0";
	private String realSaveNumber = "";
	/**
	 * tokenId goes out as "token" in the save requests.
	 */
	private String tokenId = "";
	private String telOrderID = "";
	private String uinFromSvr = "";
	private String uinTypeFromSvr = "";

	public static synchronized APDataInterface singleton() {
		if (instance == null)
			instance = new APDataInterface();
		return instance;
	}

	public String getOpenId() { return openId; }
	public void setOpenId(String openId) { this.openId = openId; }
	public String getOpenKey() { return openKey; }
	public void setOpenKey(String openKey) { this.openKey = openKey; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getSessionType() { return sessionType; }
	public void setSessionType(String sessionType) { this.sessionType = sessionType; }
	public String getZoneId() { return zoneId; }
	public void setZoneId(String zoneId) { this.zoneId = zoneId; }
	public String getPf() { return pf; }
	public void setPf(String pf) { this.pf = pf; }
	public String getPfKey() { return pfKey; }
	public void setPfKey(String pfKey) { this.pfKey = pfKey; }
	public int getAcctType() { return acctType; }
	public void setAcctType(int acctType) { this.acctType = acctType; }
	public String getGUID() { return GUID; }
	public void setGUID(String GUID) { this.GUID = GUID; }

	public String getOfferName() { return offerName; }
	public void setOfferName(String offerName) { this.offerName = offerName; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getRate() { return rate; }
	public void setRate(String rate) { this.rate = rate; }
	/**
	 * The stored list itself is returned, so a caller can change it.
	 */
	public ArrayList<String> getRecoQautity() { return recoQautity; }
	public void setRecoQautity(ArrayList<String> recoQautity) { this.recoQautity = recoQautity; }
	public String getDefQautity() { return defQautity; }
	public void setDefQautity(String defQautity) { this.defQautity = defQautity; }
	public boolean getIsAmtChange() { return isAmtChange; }
	public void setIsAmtChange(boolean isAmtChange) { this.isAmtChange = isAmtChange; }
	public boolean getIsSendReport() { return isSendReport; }
	public void setIsSendReport(boolean isSendReport) { this.isSendReport = isSendReport; }

	public String getSaveNumber() { return saveNumber; }
	public void setSaveNumber(String saveNumber) { this.saveNumber = saveNumber; }
	public String getRealSaveNumber() { return realSaveNumber; }
	public void setRealSaveNumber(String realSaveNumber) { this.realSaveNumber = realSaveNumber; }
	public String getTokenId() { return tokenId; }
	public void setTokenId(String tokenId) { this.tokenId = tokenId; }
	public String getTelOrderID() { return telOrderID; }
	public void setTelOrderID(String telOrderID) { this.telOrderID = telOrderID; }
	public void setUinFromSvr(String uinFromSvr) { this.uinFromSvr = uinFromSvr; }
	public void setUinTypeFromSvr(String uinTypeFromSvr) { this.uinTypeFromSvr = uinTypeFromSvr; }
}
