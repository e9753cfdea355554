/*
 * Extracts a zip archive into a directory through the native CkZip library, which is loaded when
 * the class is first initialized. It returns true only when unlocking, opening and extracting all
 * succeed. Start and end times, plus a status line on success, go to the debug log. The File
 * overload simply forwards absolute paths to the String version.
 */
package com.prisavo.tools.file;

import android.util.Log;

import com.chilkatsoft.CkZip;

import java.io.File;

public class ZipChilkatsoftUtil {
	static {
		// If the native library cannot be loaded, class initialization fails and no unzip call can
		// run.
		System.loadLibrary("chilkatzip");
		
	}
	private static final String TAG = "ZIP";

	public static boolean unzip(File sourceFile, File saveFile) {
		return unzip(sourceFile.getAbsolutePath(), saveFile.getAbsolutePath());
	}

	public static boolean unzip(String sourceFilePath, String savePath) {

		File sourceFile = new File(sourceFilePath);
		// A missing archive returns false before any native object is created.
		if (!sourceFile.exists()) {
			System.err.println("Zip File is't exists!");
			return false;
		}

		Log.d(TAG, new StringBuilder(" unzip start time: ")
				.append(System.currentTimeMillis()).toString());

		CkZip zip = new CkZip();
		boolean success;
		String outStr = "";

		success = zip.UnlockComponent("Anything for 30-day trial");
		if (!success) {
			outStr += zip.lastErrorText() + "\n";

			return success;
		}

		success = zip.OpenZip(sourceFilePath);
		if (!success) {
			outStr += zip.lastErrorText() + "\n";

			return success;
		}

		// A negative count is treated as failure, so an archive that yields zero entries still
		// returns true.
		int unzipCount = zip.Unzip(savePath);
		if (unzipCount < 0) {
			outStr += zip.lastErrorText() + "\n";

			return false;
		}

		outStr += "Success!\n";

		Log.d(TAG,
				new StringBuilder("unzip end time:")
						.append(System.currentTimeMillis()).toString());
		Log.d(TAG, outStr);

		return true;

	}

}
