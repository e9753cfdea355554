package com.prisavo.softupdate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.prisavo.softupdate.domain.AppInfo;
import com.prisavo.softupdate.domain.DeviceType;
import com.prisavo.softupdate.domain.UpdateReturnInfo;
import com.prisavo.tools.ApkInstallUtil;
import com.prisavo.tools.CommandExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoftUpdateUtil {
	public static final String hasDownloadAndInstallApk_tag = "HAS_DOWNLOADANDINSTALLAPK_TAG";
	public static final String sp_name_tag = "SOFTUPDATE_SP";
	private static final boolean DEBUG = true;
	private static final String TAG = "SoftUpdate";

	private Context mCon = null;

	private static String mDeviceTypesUrlStr = "http://market.example/index.php/api/getversion";

	private static String mBaseAppDataAddr = "http://market.example/index.php/api/bao?";

	/**
	 * be set the base url of market
	 * 
	 * @param addr
	 *            the base address of the market, without trailing slash
	 */
	public static void setMarketAddr(String addr) {
		mBaseAppDataAddr = addr + "/index.php/api/bao?";
		mDeviceTypesUrlStr = addr + "/index.php/api/getversion";
	}

	private static SoftUpdateUtil mSoftUpdateUtil = null;

	private SoftUpdateUtil(Context con) {
		mCon = con;
	}

	public static SoftUpdateUtil getSoftUpdateUtil(Context context) {
		if (mSoftUpdateUtil == null) {
			mSoftUpdateUtil = new SoftUpdateUtil(context);
		}
		return mSoftUpdateUtil;
	}

	/**
	 * <pre>
	 * 1.get package update info
	 * 2.check local code version
	 * 3.download apk
	 * 4.install
	 * 5.return the result
	 * </pre>
	 * 
	 * @param deviceTypeName
	 *            the type name of device
	 * @param packageName
	 *            the package name of soft
	 * @param downloadApkSaveDirectory
	 *            the download apk save path; if null, external storage is used,
	 *            or the package download path when SD card can't be used
	 * @return the result, with returnStatus TRUE on success
	 */
	private UpdateReturnInfo updateSoftWithBlock(String deviceTypeName,
			String packageName, String downloadApkSaveDirectory) {
		UpdateReturnInfo returnInfo = new UpdateReturnInfo();

		// get the local version code compare with package manager
		PackageInfo curAppPackageInfo = null;
		try {
			curAppPackageInfo = mCon.getPackageManager().getPackageInfo(
					packageName, 0);
			if (curAppPackageInfo == null) {
				returnInfo.returnStatus = false;
				return returnInfo;
			}
		} catch (PackageManager.NameNotFoundException e) {
			returnInfo.returnStatus = false;
			return returnInfo;
		}

		// -1 means that there is no device type

		int deviceTypeID = -1;
		if ((deviceTypeID = getDeviceType(deviceTypeName)) == -1) {
			returnInfo.returnStatus = false;
			return returnInfo;
		}

		AppInfo downloadAppInfo = getDownloadAppInfo(packageName,
				deviceTypeID);
		if (downloadAppInfo == null) {
			returnInfo.returnStatus = false;
			return returnInfo;
		}
		// skip if the local version code is not older than the remote one
		int curVersionCode = curAppPackageInfo.versionCode;
		if (curVersionCode >= downloadAppInfo.getVersion()) {
			Log.d(TAG, "Cur Version Code is " + curVersionCode
					+ ", it's newer than " + downloadAppInfo.getVersion());
			returnInfo.returnStatus = false;
			return returnInfo;
		}

		File apkFile = getWillDownloadFile(downloadApkSaveDirectory);
		// get the download flag
		boolean isDownloadSuccess = downloadFile(
				downloadAppInfo.getDownloadAddr(), apkFile);

		if (apkFile != null && isDownloadSuccess) {
			if (!isApkOfPackage(apkFile, packageName)) {
				Log.w(TAG, TAG + "--> Downloaded apk does not belong to "
						+ packageName);
				apkFile.delete();
				returnInfo.returnStatus = false;
				return returnInfo;
			}
			boolean isSuccess = ApkInstallUtil.installApk(mCon, apkFile);
			if (!isSuccess) {
				returnInfo.returnStatus = false;
				return returnInfo;
			}
			returnInfo.returnStatus = true;
			returnInfo.downloadFileAbsolutePath = apkFile.getAbsolutePath();
			return returnInfo;
		} else {
			returnInfo.returnStatus = false;
		}
		return returnInfo;
	}
	
	/** @deprecated
	 * Get update info 
	 * error: return null
	 * success: return AppInfo
	 * @param deviceTypeName
	 * @param packageName
	 * @return
	 */
	@Deprecated
	public AppInfo getUpdateAppInfo(String deviceTypeName, String packageName){
		// get the local version code compare with package manager
				PackageInfo curAppPackageInfo = null;
				try {
					curAppPackageInfo = mCon.getPackageManager().getPackageInfo(
							packageName, 0);
					if (curAppPackageInfo == null) {
						return null;
					}
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
		
				// -1 means that there is no device type
		
				int deviceTypeID = -1;
				if ((deviceTypeID = getDeviceType(deviceTypeName)) == -1) {
					return null;
				}
		
				AppInfo downloadAppInfo = getDownloadAppInfo(packageName,
						deviceTypeID);
		
				return downloadAppInfo;
	}
	/**
	 * Get update info
	 * @param packageName
	 * @return null if fail else return AppInfo
	 */
	public AppInfo getUpdateAppInfo(String packageName){
		return getDownloadAppInfo(packageName);
	}

	/**
	 * get the Type list which all the avialble type of device of current app
	 * applied
	 * 
	 * @return null if fail
	 * @deprecated is no use now use: getDeviceType(String deviceName) replace
	 */
	@Deprecated
	public List<DeviceType> getDeviceTypes() {
		URL url;
		List<DeviceType> deviceTypes = null;
		try {
			url = new URL(mDeviceTypesUrlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			InputStream ins = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");

			int eventType = parser.getEventType();
			DeviceType currentDeviceType = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					deviceTypes = new ArrayList<DeviceType>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("info")) {
						currentDeviceType = new DeviceType();
						currentDeviceType.deviceTypeID = new Integer(
								parser.getAttributeValue(null, "id"));
						currentDeviceType.deviceTypeName = parser
								.getAttributeValue(null, "name");

					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("info")) {
						if (currentDeviceType != null) {
							deviceTypes.add(currentDeviceType);
							currentDeviceType = null;
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			ins.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return deviceTypes;
	}

	/**
	 * parse the Type list to find the id of target device type
	 * 
	 * @param deviceTypeName
	 *            "MTKCHINA"
	 * @return -1 if can't find the right type
	 * @deprecated
	 */
	@Deprecated
	public int getDeviceType(String deviceTypeName) {
		if (deviceTypeName == null) {
			return -1;
		}
		try {

			InputStream ins = getNetDataInputStream(mDeviceTypesUrlStr);
			if (ins == null) {
				return -1;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("info")) {
						if (deviceTypeName.equals(parser.getAttributeValue(
								null, "name"))) {
							String id = parser.getAttributeValue(null, "id");
							try {
								if (id != null) {
									return new Integer(parser
											.getAttributeValue(null, "id"));
								}
							} catch (NumberFormatException e) {
								log("get id when case an exception " + id);
								e.printStackTrace();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			ins.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * get the download url of apk just for this with device type
	 * 
	 * @param packageName
	 *            the app package name like "com.android.browser"
	 * @param deviceTypeID
	 *            the device id which is queried from "getDeviceType()"
	 * @return null if fail else return AppInfo
	 */
	public AppInfo getDownloadAppInfo(String packageName, Integer deviceTypeID) {
		if (packageName == null) {
			Log.w(TAG, TAG + "--> Package Name can't be null ");
			return null;
		}

		try {
			String appDataUrl = mBaseAppDataAddr + "bao=" + packageName
					+ "&model_id=" + deviceTypeID.toString();
			log("appDataUrl--->" + appDataUrl);
			InputStream ins = getNetDataInputStream(appDataUrl);
			if (ins == null) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");

			int eventType = parser.getEventType();
			AppInfo downloadAppInfo = null;
			int count = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equalsIgnoreCase("appdata")) {
						++count;
						String versionStr = parser.getAttributeValue(null,
								"version");
						log(parser.getAttributeValue(null, "download"));
						log("+++" + versionStr + "+++");
						if (versionStr != null && versionStr.trim().length() > 0) {
							try {
							int version = new Integer(versionStr.trim());
							downloadAppInfo = new AppInfo(packageName, version,
									parser.getAttributeValue(null, "download"));
							} catch (NumberFormatException e) {
								Log.e(TAG, "Version Parse Occur Error." + e.getMessage());
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			ins.close();
			log("count" + count);
			if (count == 1) {
				return downloadAppInfo;
			} else if (count == 0) {
				Log.w(TAG, TAG + "--> No App Data");
			} else {
				Log.e(TAG, TAG + "-->App Data Count is " + count
						+ (count > 1 ? " It't too more " : " Count Error"));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * get the download url of apk
	 * @param packageName
	 * @return null if fail else return AppInfo
	 */
	
	public AppInfo getDownloadAppInfo(String packageName) {
		if (packageName == null) {
			Log.w(TAG, TAG + "--> Package Name can't be null ");
			return null;
		}

		try {
			String appDataUrl = mBaseAppDataAddr + "bao=" + packageName;
			log("appDataUrl--->" + appDataUrl);
			InputStream ins = getNetDataInputStream(appDataUrl);
			if (ins == null) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");

			int eventType = parser.getEventType();
			AppInfo downloadAppInfo = null;
			int count = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equalsIgnoreCase("appdata")) {
						++count;
						String versionStr = parser.getAttributeValue(null,
								"version");
						log(parser.getAttributeValue(null, "download"));
						log("+++" + versionStr + "+++");
						if (versionStr != null && versionStr.trim().length() > 0) {
							Integer version = 0;
							try {
							version = new Integer(versionStr.trim());
							downloadAppInfo = new AppInfo(packageName, version,
									parser.getAttributeValue(null, "download"));
							} catch (NumberFormatException e) {
								Log.e(TAG, "Version Parse Occur Error." + e.getMessage());
							}
							
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			ins.close();
			log("count" + count);
			if (count == 1) {
				return downloadAppInfo;
			} else if (count == 0) {
				Log.w(TAG, TAG + "--> No App Data");
			} else {
				Log.e(TAG, TAG + "-->App Data Count is " + count
						+ (count > 1 ? " It't too more " : " Count Error"));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * only create file but not download
	 * 
	 * @param fileSaveDirectory
	 *            if it is null, external storage is used, or the app's data
	 *            download path when SDCard can't be used
	 * @return File
	 */
	public File getWillDownloadFile(String fileSaveDirectory) {
		String apkNormalName = System.currentTimeMillis() + ".apk";
		File apkFile = null;
		File parentFile = null;
		if (fileSaveDirectory == null) {
			if (mCon == null) {
				Log.d(TAG, TAG + "-->Context can't be null ");
				return null;
			}
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				parentFile = new File(Environment.getExternalStorageDirectory()
						+ "/prisavo");

				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				apkFile = new File(parentFile, apkNormalName);
				try {
					if (!apkFile.exists()) {
						apkFile.createNewFile();
					}

					new FileOutputStream(apkFile).close();
				} catch (IOException e) {
					e.printStackTrace();
					parentFile = new File(getDownloadPathInData());
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					apkFile = new File(getDownloadPathInData(), apkNormalName);
				}
			} else {
				parentFile = new File(getDownloadPathInData());
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				apkFile = new File(getDownloadPathInData(), apkNormalName);
			}
		} else {
			parentFile = new File(fileSaveDirectory);
			apkFile = new File(parentFile, apkNormalName);
		}
		if (!parentFile.exists()) {
			parentFile.mkdirs();
			CommandExecutor.changeFilesModeQuicklyForAndroid(parentFile, "755");
		}
		if (apkFile != null) {
			Log.d(TAG, "Apk Save path is :" + apkFile.getAbsolutePath());
		}
		return apkFile;
	}

	/**
	 * blocks the calling thread until the download ends
	 * 
	 * @param downloadAddr
	 * @param apkFile
	 * @return true if the file was downloaded
	 */
	public boolean downloadFile(String downloadAddr, File apkFile) {

		try {
			InputStream ins = getNetDataInputStream(downloadAddr);
			if (ins == null) {
				return false;
			}
			FileOutputStream fouts = new FileOutputStream(apkFile);
			IOUtils.copyLarge(ins, fouts);
			fouts.close();
			ins.close();
			CommandExecutor.changeFilesMode(apkFile, "644");
			CommandExecutor.changeFilesMode(apkFile.getParentFile(), "755");
			return true;
		} catch (FileNotFoundException e) {
			Log.w(TAG, TAG + "--> Download Error");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.w(TAG, TAG + "--> Download Error");
			e.printStackTrace();
			return false;
		}
	}

	// //////////////////private support method

	private InputStream getNetDataInputStream(String urlStr) {
		URL url;
		InputStream in = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			in = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "Net Error or Url Error");
			e.printStackTrace();
			return null;
		}
		return in;
	}

	private boolean isApkOfPackage(File apkFile, String packageName) {
		PackageInfo archiveInfo = mCon.getPackageManager()
				.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		return archiveInfo != null && packageName.equals(archiveInfo.packageName);
	}

	/**
	 * deletes the apk files that getWillDownloadFile(null) leaves in its default folders
	 * 
	 * @return true if any apk was deleted
	 */
	public boolean deleteDownloadApk() {
		boolean isDeleted = false;
		File[] parentFiles = { new File(Environment.getExternalStorageDirectory() + "/prisavo"),
				new File(getDownloadPathInData()) };
		for (File parentFile : parentFiles) {
			File[] apkFiles = parentFile.listFiles();
			if (apkFiles == null) {
				continue;
			}
			for (File apkFile : apkFiles) {
				if (apkFile.getName().endsWith(".apk") && apkFile.delete()) {
					isDeleted = true;
				}
			}
		}
		return isDeleted;
	}

	/**
	 * Be careful if it didn't to set the permission of folder it can't be
	 * create file inside it
	 * 
	 * @return the download apk path
	 */
	public String getDownloadPathInData() {
		return mCon.getApplicationInfo().dataDir + "/download";
	}

	private void log(String str) {
		if (DEBUG) {
			Log.d(TAG, TAG + "--> " + str);
		}
	}
}
