/*
 * Produces a device identifier by trying sources in the order held in deviceid_order: the value
 * already in memory, the value saved in default SharedPreferences, a content provider row, the
 * eth0 or wlan0 hardware address, or a random hash. getDeviceID returns external_device_id when it
 * is set; otherwise getMacAddress walks the order and saves the first non-empty result. The fields
 * macid, deviceid_order and external_device_id are static, so every instance shares them.
 * setDeivceIDType replaces the order and clears the in-memory value, so it must run before
 * getDeviceID for a new order to apply.
 */
package com.prisavo.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DeviceIDUtil {

	public static final String KEY_SHARE_MACID = "KEY_SHARE_MACID";
	public static final int DEVICEID_USE_CACHE = 0;// 使用之前缓存的macid
	public static final int DEVICEID_USE_PREF = 1;// 使用之前缓存在pref的macid
	public static final int DEVICEID_USE_LOCALBOSS = 2;// 使用真心盒子的macid
	public static final int DEVICEID_USE_LAN = 3;// 使用有线网卡macid
	public static final int DEVICEID_USE_WLAN = 4;// 使用wifi macid
	public static final int DEVICEID_USE_UUID = 5;// 使用UUID

	/**
	 * Default order: memory, then saved preference, then eth0, then wlan0. It has no content
	 * provider or random source, and setDeivceIDType has no token that selects DEVICEID_USE_UUID.
	 */
	public static int[] deviceid_order = new int[] { DEVICEID_USE_CACHE, DEVICEID_USE_PREF, DEVICEID_USE_LAN,
			DEVICEID_USE_WLAN };

	private static final String TAG = "DeviceIDUtil";
	private Context mContext = null;

	/**
	 * sysfs files whose first line is the interface's address, read by getWlanMac2 and getEthMac.
	 */
	private String wlanMacPath = "/sys/class/net/wlan0/address";
	private String ethMacPath = "/sys/class/net/eth0/address";

	public DeviceIDUtil(Context mContext) {
		this.mContext = mContext;
	}

	static String macid = "";
	public static String external_device_id = null;
	/**
	 * Tries each source in deviceid_order. The first non-empty result is stored under
	 * KEY_SHARE_MACID and returned, and unknown codes such as -1 are skipped. If every source
	 * fails, it posts a Toast to the main thread and returns the last result, usually empty.
	 */
	private String getMacAddress() {
		for (int i = 0; i < deviceid_order.length; i++) {
			switch (deviceid_order[i]) {
			// macid is not reassigned here, so the check below returns the value found by an
			// earlier call in this process; on the first call it is "" and the loop moves on.
			case DEVICEID_USE_CACHE:
				Log.d(TAG, "getMacAddress DEVICEID_USE_CACHE " + macid);
				break;
			case DEVICEID_USE_PREF:
				SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				macid = mSharedPrefs.getString(KEY_SHARE_MACID, "");
				Log.d(TAG, "getMacAddress DEVICEID_USE_PREF " + macid);
				break;
			case DEVICEID_USE_LOCALBOSS:
				macid = getLocalBossMacid();
				Log.d(TAG, "getMacAddress DEVICEID_USE_LOCALBOSS " + macid);
				break;
			case DEVICEID_USE_LAN:
				macid = getEthMac();
				Log.d(TAG, "getMacAddress DEVICEID_USE_LAN " + macid);
				break;
			case DEVICEID_USE_WLAN:
				macid = getWlanMac7();
				Log.d(TAG, "getMacAddress DEVICEID_USE_WLAN " + macid);
				break;
			case DEVICEID_USE_UUID:
				macid = getUUID();
				Log.d(TAG, "getMacAddress DEVICEID_USE_UUID " + macid);
				break;
			default:
				continue;
			}
			if (macid != null && !"".equals(macid)) {
				SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = mSharedPrefs.edit();// 获取编辑器
				editor.putString(KEY_SHARE_MACID, macid);
				// commit writes synchronously. A value that was just read from the preference is
				// written back unchanged.
				editor.commit();
				return macid;
			}
		}
		// Toast needs a thread with a Looper, so it is shown from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, "Device is unknown! Can not get the device id!", Toast.LENGTH_LONG).show();
			}
		});
		return macid;

	}
	/**
	 * 方法描述：getUUID方法, 取随机UUID的MD5前16位十六进制字符，MD5不可用时返回UUID本身
	 * 
	 * @return
	 */
	public String getUUID() {

		String id = UUID.randomUUID().toString();
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// Each call hashes a new random UUID, so the result stays stable across calls only
			// through the saved preference.
			byte[] bs = md5.digest(id.getBytes());
			StringBuilder sb = new StringBuilder(40);
			for (byte x : bs) {
				// Masking with 0xff treats the byte as unsigned, so -1 becomes "ff" rather than
				// "ffffffff"; a single digit is padded, e.g. 10 gives "a" then "0a".
				String temp = Integer.toHexString(x & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				sb.append(temp);
			}
			String result = sb.toString();
			return result.substring(0, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns column 0 of the provider's first row, or "" when the query gives no cursor or no
	 * rows; the finally block closes the cursor on both return paths.
	 */
	public String getLocalBossMacid() {
		ContentResolver client = mContext.getContentResolver();
		Cursor cursor = client.query(
				Uri.parse("content://com.tvata.db.localboss.providers/macid"), null,
				null, null, null);

		if (cursor == null) {
			return "";
		}

		try {
			if (cursor.moveToNext()) {
				return cursor.getString(0);
			} else {
				return "";
			}
		} finally {
			cursor.close();
			cursor = null;
		}
	}

	@SuppressWarnings("unused")
	private String getSN() {
		String sn = Settings.System.getString(
				mContext.getContentResolver(), "udrm_sn");
		if (sn != null) {
			return sn;
		}
		return null;
	}

	/**
	 * The static override bypasses the source order and is never written to the preference.
	 */
	public String getDeviceID() {
		if (external_device_id != null) {
			Log.d("DeviceID", "return device id changed by extneral config function : " + external_device_id);
			return external_device_id;
		}
		return getMacAddress();
	}

	/**
	 * Uses the current Wi-Fi connection info; a null address or any exception gives "". Only
	 * getWlanMac7 is used by the WLAN step.
	 */
	public String getWlanMac() {
		String wlanMac = "";
		try {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			wlanMac = wifiInfo.getMacAddress();
			if (wlanMac == null) {
				return "";
			}
			return getHandleMac(wlanMac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Removes colons and adds an "m" prefix, e.g. "00:1A:2B:3C:4D:5E" becomes "m001A2B3C4D5E";
	 * letter case is kept. trim can only strip trailing whitespace, since "m" comes first.
	 */
	private String getHandleMac(String macid) {
		return ("m" + macid.replace(":", "")).trim();
	}

	public String getWlanMac2() {
		BufferedReader br = null;
		String wlanMac = "";
		try {
			File file = new File(wlanMacPath);
			if (!file.exists()) {
				return "";
			}
			br = new BufferedReader(new FileReader(file));
			// readLine returns null on an empty file; getHandleMac then throws, the catch handles
			// it, and the method returns "".
			wlanMac = br.readLine();
			return getHandleMac(wlanMac);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@SuppressLint("NewApi")
	public String getWlanMac7() {
		try {
			// Takes the first interface named wlan0, ignoring case. A null hardware address, a
			// missing wlan0 or any exception gives "".
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// For a Byte argument, %02x formats negative values as unsigned, so 0xFF gives
					// "ff". For example {0x00, 0x1a} gives "m001a".
					mac.append(String.format("%02x", b));
				}
				return "m" + mac.toString();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	public String getEthMac() {
		BufferedReader br = null;
		String ethMac = "";
		try {
			File file = new File(ethMacPath);
			if (!file.exists()) {
				return "";
			}
			br = new BufferedReader(new FileReader(file));
			// As in getWlanMac2, an empty file makes readLine return null, and the thrown
			// exception leads to "".
			ethMac = br.readLine();
			return getHandleMac(ethMac);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Maps each comma-separated token, ignoring case, e.g. "pref,LAN,foo" gives {1, 3, -1}. Tokens
	 * are not trimmed, so " wlan" becomes -1, which getMacAddress skips.
	 */
	public void setDeivceIDType(String value) {
		// Clearing macid stops a memory entry from returning an identifier found under the old
		// order.
		macid = "";
		String[] types = value.split(",");
		int[] itypes = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			if ("cache".compareToIgnoreCase(types[i]) == 0)
				itypes[i] = DEVICEID_USE_CACHE;
			else if ("pref".compareToIgnoreCase(types[i]) == 0)
				itypes[i] = DEVICEID_USE_PREF;
			else if ("lb".compareToIgnoreCase(types[i]) == 0)
				itypes[i] = DEVICEID_USE_LOCALBOSS;
			else if ("lan".compareToIgnoreCase(types[i]) == 0)
				itypes[i] = DEVICEID_USE_LAN;
			else if ("wlan".compareToIgnoreCase(types[i]) == 0)
				itypes[i] = DEVICEID_USE_WLAN;
			else
				itypes[i] = -1;
		}
		deviceid_order = itypes;
	}
}
