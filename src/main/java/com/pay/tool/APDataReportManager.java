package com.pay.tool;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The recorded data report events, one log line each in the request parameter form
 * (action=..&acctype=..&token=..&channel=..&info=..&openid=..&pf=..&offer_id=..&time=..), kept
 * until APLogReportAdapter has sent them and clearData empties the record.
 */
public class APDataReportManager {
	private static APDataReportManager instance = null;

	private final ArrayList<String> records = new ArrayList<String>();

	public static synchronized APDataReportManager getInstance() {
		if (instance == null)
			instance = new APDataReportManager();
		return instance;
	}

	public void insertData(String action, int acctType) {
		insertData(action, acctType, null, null, null);
	}

	public void insertData(String action, int acctType, String token, String channel, String info) {
		APDataInterface di = APDataInterface.singleton();
		String line = "action=" + enc(action) + "&acctype=" + acctType
				+ "&token=" + enc(token) + "&channel=" + enc(channel)
				+ "&info=" + enc(info) + "&openid=" + enc(di.getOpenId())
				+ "&pf=" + enc(di.getPf())
				+ "&offer_id=" + enc(APAppDataInterface.singleton().getOfferid())
				+ "&time=" + System.currentTimeMillis();
		synchronized (records) {
			records.add(line);
		}
		APLog.i("APDataReportManager", line);
	}

	/**
	 * Adds the recorded lines to logData and returns how many there are.
	 */
	public int getLogRecord(ArrayList<String> logData) {
		synchronized (records) {
			logData.addAll(records);
			return records.size();
		}
	}

	public void clearData() {
		synchronized (records) {
			records.clear();
		}
	}

	private static String enc(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
