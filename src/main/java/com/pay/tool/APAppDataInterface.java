/*
 * Holds one process-wide set of SDK settings behind a lazily created singleton. AndroidPay writes
 * the offer id and environment, and the key adapters write the keys.
 */
package com.pay.tool;

/**
 * The SDK's settings for the game: offer id, server environment and the keys the server issued.
 */
public class APAppDataInterface {
	private static APAppDataInterface instance = null;

	private String offerid = "";
	/**
	 * With this default, setRequestUrl picks the release URL until setEnv is called.
	 */
	private String env = "release";
	/**
	 * Both keys stay empty until a key adapter's answer succeeds.
	 */
	private String secretKey = "";
	private String cryptoKey = "";

	public static synchronized APAppDataInterface singleton() {
		if (instance == null)
			instance = new APAppDataInterface();
		return instance;
	}

	public String getOfferid() { return offerid; }
	public void setOfferid(String offerid) { this.offerid = offerid; }
	public String getEnv() { return env; }
	public void setEnv(String env) { this.env = env; }
	public String getSecretKey() { return secretKey; }
	public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
	public String getCryptoKey() { return cryptoKey; }
	public void setCryptoKey(String cryptoKey) { this.cryptoKey = cryptoKey; }
}
