/*
 * Finds, stores and shares the device's push token together with the Android ID, Wi-Fi MAC and
 * IMEI kept with it. load tries this app's SharedPreferences first, then a file on external
 * storage, then the preferences of apps listed by SystemHelper.getAppsWithXPush. If none of these
 * has a token, it builds a token-less record from the live device identifiers. Each stored value
 * is RC4-encrypted, Base64-encoded and followed by its SHA1 checksum, and decryptString drops any
 * value whose checksum does not match.
 */
package com.tencent.xinge.core.push;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.FileHelper;
import com.tencent.xinge.common.Logger;
import com.tencent.xinge.common.NetworkHelper;
import com.tencent.xinge.common.SecurityHelper;
import com.tencent.xinge.common.SystemHelper;
import com.tencent.xinge.core.security.Base64;
import com.tencent.xinge.core.security.RC4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceToken {
	private static final String encryptKey = "4cc2d3ab644f06946ad16f0668399e40";
	/**
	 * One cipher serves every encrypt and decrypt here, so both the file and the preference values
	 * read back only with this key.
	 */
	private static RC4 rc4 = new RC4(encryptKey);
	private static DeviceToken instance = null;
	private String token = null;
	private String androidId = null;
	private String imei = null;
	private String mac = null;

	/**
	 * Combines the same four fields that equals compares, which lets the HashSet in
	 * loadFromOtherApp merge identical records from different apps.
	 */
	@Override
	public int hashCode() {
		//Returns a hash code value for the object.
		// This method is supported for the benefit of hash tables such (hashmaps)
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((androidId == null) ? 0 : androidId.hashCode());
		result = prime * result + ((imei == null) ? 0 : imei.hashCode());
		result = prime * result + ((mac == null) ? 0 : mac.hashCode());
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeviceToken other = (DeviceToken) obj;
		if (androidId == null) {
			if (other.androidId != null)
				return false;
		} else if (!androidId.equals(other.androidId))
			return false;
		if (imei == null) {
			if (other.imei != null)
				return false;
		} else if (!imei.equals(other.imei))
			return false;
		if (mac == null) {
			if (other.mac != null)
				return false;
		} else if (!mac.equals(other.mac))
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DeviceToken [token=" + token + ", androidId=" + androidId
				+ ", imei=" + imei + ", mac=" + mac + "]";
	}

	private DeviceToken(String token, String imei, String mac, String aid) {
		this.token = token;
		this.imei = imei;
		this.mac = mac;
		this.androidId = aid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The first call fixes all four values, and later calls return that same object and ignore
	 * their arguments; load never goes through this and builds fresh objects instead.
	 */
	public static synchronized DeviceToken getInstance(String token, String imei, String mac, String aid) {
		if (instance == null) {
			instance = new DeviceToken(token, imei, mac, aid);
		}
		return instance;
	}

	/**
	 * Expects "<base64> <sha1>". Null input returns null. Text that is empty after trimming, that
	 * does not split into exactly two parts on single spaces, or whose checksum fails gives null;
	 * for example, "abc" has no space, splits into one item and yields null.
	 */
	private static String decryptString(String string) {
		String rslt = string;
		if (string != null) {
			string = string.trim();
			if (string.length() == 0) {
				rslt = null;
			} else {
				String[] items = string.split(" ");
				if (items.length != 2) {
					rslt = null;
				} else {
					byte[] data = items[0].getBytes();
					data = Base64.decode(data);
					data = rc4.decrypt(data);// 加密数据的解析
					rslt = new String(data);
					// The checksum is recomputed over the decrypted text and compared with the
					// stored one, so a wrong key or damaged data is rejected.
					String cksum = SecurityHelper.encode("SHA1", rslt);
					if (!cksum.equals(items[1])) {
						if (Logger.isDebugEnable()) {
							Logger.e("Not equal sha1sum string " + cksum + " "
									+ items[1] + " for " + rslt);
						}
						rslt = null;
					}
				}
			}
		}
		return rslt;
	}

	// 解析生成DeviceToken的具体信息
	private static DeviceToken parse(String token, String imei, String mac, String aid) {
		token = DeviceToken.decryptString(token);// token
		imei = DeviceToken.decryptString(imei);// 手机的唯一设别码（IMEI）
		mac = DeviceToken.decryptString(mac);// mac地址
		aid = DeviceToken.decryptString(aid);// android id
		DeviceToken rslt = new DeviceToken(token, imei, mac, aid);
		return rslt;
	}

	// 从com.tencent.push.pg配置文件中读取，四项都存在时才解析
	public static DeviceToken loadFromPreference(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("com.tencent.push.pg", Context.MODE_PRIVATE);
		String token = pref.getString("dt", null);// token
		String imei = pref.getString("ui", null);// 获取手机的唯一设别码（IMEI）
		String mac = pref.getString("mc", null);// 返回mac地址
		String aid = pref.getString("ai", null);// android id
		DeviceToken rslt = null;
		// All four keys must exist. saveToPrefernce skips null fields, so a token-less record
		// saved by load makes this return null on the next run, and load falls through to the
		// other sources.
		if (token != null && mac != null && aid != null && imei != null) {
			rslt = DeviceToken.parse(token, imei, mac, aid);
		}
		return rslt;
	}

	/**
	 * Reads four lines in the order androidId, mac, imei, token, matching saveToExternalStorage;
	 * missing lines leave those fields null. Without the permission, or on any Throwable, it
	 * returns null.
	 */
	private static DeviceToken loadFromExternalStorage(Context ctx) {
		DeviceToken rslt = null;
		try {
			if (!CommonHelper.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (Logger.isDebugEnable()) {
					Logger.w("Permission error : android.permission.WRITE_EXTERNAL_STORAGE");
				}
			} else {
				final String dirpath = Environment.getExternalStorageDirectory()
						+ "/Tencent/xinge/";
				FileHelper.createDir(dirpath);
				final File f = new File(Environment.getExternalStorageDirectory(),
						"Tencent/xinge/.xinge_dt");
				List<String> lines = FileHelper.readEntireFileLines(f);
				String token = null;
				String imei = null;
				String mac = null;
				String aid = null;
				// A field saved as null was written as an empty line, which decryptString maps
				// back to null.
				if (lines != null) {
					if (lines.size() >= 1) {
						aid = lines.get(0);
					}
					if (lines.size() >= 2) {
						mac = lines.get(1);
					}
					if (lines.size() >= 3) {
						imei = lines.get(2);
					}
					if (lines.size() >= 4) {
						token = lines.get(3);
					}
				}
				rslt = DeviceToken.parse(token, imei, mac, aid);
			}
		} catch (Throwable ex) {
			Logger.w(ex);
		}
		return rslt;
	}

	/**
	 * Keeps only records that have a token. If the copies differ, the first one in HashSet
	 * iteration order wins, and that order does not follow the order of the app list.
	 */
	private static DeviceToken loadFromOtherApp(Context ctx) {
		DeviceToken rslt = null;
		List<String> apps = SystemHelper.getAppsWithXPush(ctx);
		try {
			Set<DeviceToken> dtSet = new HashSet<DeviceToken>();
			for (String app : apps) {
				if (!app.equalsIgnoreCase(ctx.getPackageName())) {
					Context appContext =
							ctx.createPackageContext(app, Context.CONTEXT_IGNORE_SECURITY);
					DeviceToken dt = DeviceToken.loadFromPreference(appContext);
					if (dt != null && dt.getToken() != null) {
						dtSet.add(dt);
					}
				}
			}
			if (!dtSet.isEmpty()) {
				if (dtSet.size() == 1) {
					DeviceToken tmp = dtSet.iterator().next();
					if (tmp.getToken() != null) {
						rslt = tmp;
					}
				}
				if (dtSet.size() > 1) {
					if (Logger.isDebugEnable()) {
						Logger.e("Have diff tokens:" + dtSet);
					}
					for (DeviceToken tmp : dtSet) {
						if (tmp != null && tmp.getToken() != null) {
							rslt = tmp;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
		return rslt;
	}

	// 依次从本地配置、外部存储和其他应用加载
	public static DeviceToken load(Context ctx) {
		// Each fallback runs only while no record with a token has been found.
		DeviceToken rslt = DeviceToken.loadFromPreference(ctx);
		if (rslt == null || rslt.getToken() == null) {
			rslt = DeviceToken.loadFromExternalStorage(ctx);
		}
		if (rslt == null || rslt.getToken() == null) {
			rslt = DeviceToken.loadFromOtherApp(ctx);
		}
		// No token anywhere: the current identifiers are recorded with a null token and saved to
		// both preferences and external storage.
		if (rslt == null || rslt.getToken() == null) {
			if (Logger.isDebugEnable()) {
				Logger.d("No device token found.");
			}

			String aid = SystemHelper.getAndroidId(ctx);
			String mac = NetworkHelper.getWifiMacAddress(ctx);
			String imei = SystemHelper.getIMEI(ctx);
			rslt = new DeviceToken(null, imei, mac, aid);
			DeviceToken.saveToPrefernce(ctx, rslt);
			DeviceToken.saveToExternalStorage(ctx, rslt);

		} else {
			// A token found in any source is written back to this app's preferences only, so the
			// next load finds it at the first step.
			DeviceToken.saveToPrefernce(ctx, rslt);
			Logger.d("DeviceToken:" + rslt.getToken());
		}
		return rslt;
	}

	/**
	 * Produces "<Base64 of the RC4 ciphertext> <SHA1 of the plaintext>". Null input gives an empty
	 * string, and a failure gives null.
	 */
	private static String encryptString(String str) {
		String rslt = "";
		if (str != null) {
			try {
				String cksum = SecurityHelper.encode("SHA1", str);
				byte[] data = str.getBytes();
				data = rc4.encrypt(data);
				String encoded = Base64.encode(data, "UTF-8");
				rslt = encoded + " " + cksum;
			} catch (Exception e) {
				Logger.e(e);
				rslt = null;
			}
		}
		return rslt;
	}

	/**
	 * Overwrites the file with four lines in the order androidId, mac, imei, token, which is the
	 * order loadFromExternalStorage reads. Failures are logged and the method returns normally.
	 */
	public static void saveToExternalStorage(Context ctx, DeviceToken deviceToken) {
		try {
			final String dirpath = Environment.getExternalStorageDirectory()
					+ "/Tencent/xinge/";
			FileHelper.createDir(dirpath);
			final File f = new File(Environment.getExternalStorageDirectory(),
					"Tencent/xinge/.xinge_dt");
			if (f != null) {
				FileWriter fos = new FileWriter(f);
				BufferedWriter bw = new BufferedWriter(fos);
				try {
					bw.write(DeviceToken.encryptString(deviceToken.androidId) + "\n");
					bw.write(DeviceToken.encryptString(deviceToken.mac) + "\n");
					bw.write(DeviceToken.encryptString(deviceToken.imei) + "\n");
					// The token line has no trailing newline.
					bw.write(DeviceToken.encryptString(deviceToken.token));
				} finally {
					// Closing in finally releases the writer and its FileWriter even when a write
					// throws.
					bw.close();
				}
			}
		} catch (Exception ex) {
			Logger.w(ex);
		}
	}

	// 保存到ctx进程, 配置文件为com.tencent.push.pg
	//dt token  ui imei  mc mac  ai androidid
	public static void saveToPrefernce(Context ctx, DeviceToken deviceToken) {
		SharedPreferences pref = ctx.getSharedPreferences("com.tencent.push.pg",
				Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = pref.edit();
			if (deviceToken.getToken() != null) {
				//把token进行加密保存
				editor.putString("dt", DeviceToken.encryptString(deviceToken.getToken()));
			}
			//加密
			if (deviceToken.imei != null) {
				editor.putString("ui", DeviceToken.encryptString(deviceToken.imei));
			}
			if (deviceToken.mac != null) {
				editor.putString("mc", DeviceToken.encryptString(deviceToken.mac));
			}
			if (deviceToken.androidId != null) {
				editor.putString("ai", DeviceToken.encryptString(deviceToken.androidId));
			}
			// commit writes synchronously, and its boolean result is not checked.
			editor.commit();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
