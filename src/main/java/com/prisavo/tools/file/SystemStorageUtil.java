/*
 * Provides one shared instance, built from the application context, that returns lazily created
 * folders on external storage: a "TVATA" root and a per-package folder inside it. Both File values
 * are static and are created with mkdirs on the first call only.
 */
package com.prisavo.tools.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SystemStorageUtil {
	private Context mCon;

	private SystemStorageUtil(Context context) {
		mCon = context.getApplicationContext();
	}
	private static SystemStorageUtil myUtil=null;
	public static SystemStorageUtil getSystemStorageUtil(Context context){
		// Only the first caller's context is used; contexts passed later are ignored.
		if(myUtil==null){
			myUtil=new SystemStorageUtil(context);
		}
		return myUtil;
	}

	private final String TVATA_TAG = "TVATA";
	private static File rootFile=null;
	public String getRootPath() {
		return getRootFile().getAbsolutePath();
	}
	public File getRootFile(){
		if(rootFile==null){
			rootFile=new File(Environment.getExternalStorageDirectory(), TVATA_TAG);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}
		return rootFile;
	}

	private static File appRootFile=null;
	public String getAppRootPath() {
		return getAppRootFile().getAbsolutePath();
	}

	public File getAppRootFile() {
		// Because appRootFile is static and cached, the package name comes from the first
		// instance's context.
		if (appRootFile ==null) {
			appRootFile = new File(Environment.getExternalStorageDirectory(), TVATA_TAG
					+ "/" + mCon.getPackageName());
			if (!appRootFile.exists()) {
				appRootFile.mkdirs();
			}
		}
		return appRootFile;
	}

}
