package com.prisavo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.prisavo.tools.component.ActivityIntentUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ApkInstallUtil {

	private static final boolean DEBUG = false;
	
	private static final String TAG = "ApkInstallerTools";
	
	public static void addApkPathPermission(String targetPath){
		// The process is started but not waited for, so chmod may still be running when this
		// method returns.
		String command[] = { "chmod", "755", targetPath };
		ProcessBuilder builder = new ProcessBuilder(command);
		try {
			builder.start();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public static boolean installApk (Context mContext , File apkFile ) {
		if (apkFile == null) {
			return false;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		ActivityIntentUtil.startActivity(mContext, intent);
		return true;
	}

	/**
	 * 静默安装
	 * @param context
	 * @param apkPath
	 * @param isReinstalled 允许覆盖安装
	 * @return
	 */
	public static boolean installApkSilence(Context context, String apkPath, boolean isReinstalled) {
		return installApkSilence(context, apkPath, -1 ,isReinstalled);
	}
	
	/**
	 * 安装APK文件时间
	 */
	public static int mTime = 0;

	/**
	 * 静默安装
	 * 
	 * @param context
	 * @param apkPath  	安装文件的路径
	 * @param timeOut  	安装超时时间
	 * @param isReinstalled 是否允许,覆盖安装
	 * @return
	 */
	public static boolean installApkSilence(Context context, String apkPath, long timeOut,boolean isReinstalled) {

		// apkPath是文件的绝对路径
		String[] args = null;
		Process proc = null;
		InputStream in = null;
		mTime = (int) timeOut;
		String result = null;
		//先把apk文件的权限改掉
		File f = new File(apkPath);
		// pm runs as another process and must be able to read the APK, so the APK's parent
		// directory and everything under it are made mode 755 first.
		CommandExecutor.changeFilesModeQuicklyForAndroid(f.getParentFile(), "755");
		
		// The "-r" flag allows replacing an installed package; without it pm refuses one.
		args = new String[] { "pm", "install", "-r", apkPath };
		
		if(!isReinstalled) {
			args = new String[] { "pm", "install", apkPath };//不允许覆盖安装
		}
		
		ProcessBuilder pb = new ProcessBuilder(args);
		try {
			proc = pb.start();
			// Waits for pm to exit before reading its output. If starting or waiting throws,
			// result stays null and the method returns false.
			proc.waitFor();
			in = proc.getInputStream();
			result = IOUtils.toString(in);
		} catch (IOException e) {
			Log.d(TAG, "IOException");
			e.printStackTrace();
		} catch (Exception ex) {
			Log.d(TAG, "Exception");
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (proc != null) {
				proc.destroy();
			}
		}
		Log.d(TAG , "begin InstallApkSilence Result :"+result);
		
		// pm's exit code is not checked; success means only that its standard output contains
		// "Success".
		if(result != null && result.contains("Success") ) {
			return true;
		}
		
		return false;
	}

	public static boolean uninstallApk (Context context , String packageName ) {
		// 如果软件没有安装
		if (!isPackageInstalled(context, packageName)) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_DELETE);
		Uri packageURI = Uri.parse("package:" + packageName);
		intent.setData(packageURI);
		context.startActivity(intent);
		
		return true;
	}
	
	/**
	 * 静默卸载
	 * @param context 
	 * @param packageName  apk包名
	 */
	public static boolean uninstallApkSilence(Context context , String packageName ) {

		return uninstallApkSilence(context, packageName, -1);
	}
	
	public static boolean uninstallApkSilence(Context context , String packageName , long timeOut) {
		
		Process proc = null;
		InputStream in = null;
		
		String[] args = { "pm", "uninstall", packageName };
		ProcessBuilder pb = new ProcessBuilder(args);
		
		String result = "";
		
		try {
			proc = pb.start();
			in = proc.getInputStream();
			// Reads pm's output until end of stream, which comes when pm exits, so no waitFor is
			// needed here. result stays "" if this throws.
			result = IOUtils.toString(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (proc != null) {
				proc.destroy();
			}
		}

		Log.d(TAG,"begin InstallApkSilence Result :" + result);
		
		if (result != null && result.contains("Success")) {
			return true;
		}
		return false;
	
	}
	
	/**
	 * 根据包名判断应用是否安装
	 * 
	 * @param packageName
	 *            包名
	 * @return 是否安装
	 */
	public static boolean isPackageInstalled(Context context,String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		if (packageInfo == null) {
			return false;
		}

		return true;
	}
	
	
}
