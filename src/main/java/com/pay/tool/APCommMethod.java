package com.pay.tool;

import java.util.HashMap;
import java.util.Map;

public class APCommMethod {

	/**
	 * Joins the entries as key=value pairs separated by "&", like the request parameters.
	 */
	public static String MaptoString(HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> me : map.entrySet()) {
			if (sb.length() > 0)
				sb.append("&");
			sb.append(me.getKey()).append("=").append(me.getValue());
		}
		return sb.toString();
	}
}
