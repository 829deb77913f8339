package com.pay.tool;

/**
 * Resource lookups by name in the game's R class.
 */
public class APTools {

	/**
	 * The int field name of className's nested class type (for example R$layout.ap_paygame), or 0
	 * when there is none.
	 */
	public static int reflectResouce(String className, String type, String name) {
		try {
			Class<?> c = Class.forName(className + "$" + type);
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			APLog.e("APTools", "reflectResouce " + className + "." + type + "." + name + ": " + e);
			return 0;
		}
	}
}
