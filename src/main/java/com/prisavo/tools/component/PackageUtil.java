/*
 * Queries the package manager. It checks whether a package is installed, reads the package name
 * declared by an APK file and whether that package is installed, and finds the pid of a running
 * process that hosts a package. The APK methods parse the archive and log a warning when it cannot
 * be read.
 */
package com.prisavo.tools.component;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class PackageUtil {
	
	public static boolean isPackageInstalled(Context mContext, String packageName) {
		try {
			// No flags: -1 would set MATCH_SYSTEM_ONLY too and hide every other app. An unknown
			// package throws NameNotFoundException and yields false.
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
			if (null != packageInfo) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true only if the archive parses and the package it declares is installed; an
	 * unreadable file gives false.
	 */
	public static boolean isApkFileInstall(Context mContext,String filePath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packageName = info.applicationInfo.packageName;
			Log.d("jiapeng", packageName + " --- " );
			return isPackageInstalled(mContext, packageName);
		} else {
			Log.w("PackageUtil", "can't resolve the apk file");
		}
		return false;

	}
	
	/**
	 * Returns the package name the archive declares, or null if the file cannot be parsed.
	 */
	public static String getApkFilePackageName(Context mContext,String filePath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packageName = info.applicationInfo.packageName;
			Log.d("jiapeng", packageName + " --- " );
			return packageName;
		} else {
			Log.w("PackageUtil", "can't resolve the apk file");
		}
		return null;
	}
	
	
	/**
	 * 返回第一个包含该包名的运行进程的pid，找不到时返回-1
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public int getPID(Context context,String packageName){

		ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo: runningAppProcessInfos){

			String[] pkgList = runningAppProcessInfo.pkgList;
			for(String curPackageName:pkgList){

				// pkgList holds every package running in that process, so a process shared by
				// several packages matches any of them. Processes are checked in the order the
				// list returns them.
				if(packageName.equals(curPackageName)){
					return runningAppProcessInfo.pid;
				}
			}


		}
		return -1;
	}
}
