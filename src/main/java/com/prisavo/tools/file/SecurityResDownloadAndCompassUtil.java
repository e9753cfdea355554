/*
 * Downloads a zip into the given directory under a timestamped ".zip.tmp" name, unzips it into a
 * "temp" subdirectory and rotates the result into two slots, "res_a" and "res_b". On success it
 * returns the path of "res_b", which then holds the new content; otherwise it returns null.
 * deleteJunkRes removes leftover .tmp files and the temp directory before the download, after a
 * failed unzip and in the finally block, so no partial state is left between calls.
 */
package com.prisavo.tools.file;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.prisavo.tools.net.DownloadeUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SecurityResDownloadAndCompassUtil {

	public static String downlaodAndCompassZipFile(Context context,
			String downloadUrl, File zipDownloadDirectory) {

		if (!zipDownloadDirectory.exists()) {
			zipDownloadDirectory.mkdirs();
		}
		if (!zipDownloadDirectory.isDirectory()) {
			Log.w("wae", "保存地址不是一个有效的文件夹,我们将为您删了重建！");
			zipDownloadDirectory.delete();
			zipDownloadDirectory.mkdirs();
		}

		// The .tmp extension lets deleteJunkRes delete the archive once it has been unpacked.
		String saveName = System.currentTimeMillis() + ".zip.tmp";

		File firstTemplateDirectory = new File(zipDownloadDirectory, "res_a");

		if (!firstTemplateDirectory.exists()) {
			firstTemplateDirectory.mkdirs();
		}
		File secondTemplateDirectory = new File(zipDownloadDirectory, "res_b");
		if (!secondTemplateDirectory.exists()) {
			secondTemplateDirectory.mkdirs();
		}
		// Clears leftovers of an earlier run before "temp" is created again.
		deleteJunkRes(zipDownloadDirectory);
		File tempTemplateDirectory = new File(zipDownloadDirectory, "temp");
		if (!tempTemplateDirectory.exists()) {
			tempTemplateDirectory.mkdirs();
		}
		String result = null;
		try {
			DownloadeUtil.download(context, downloadUrl,
					zipDownloadDirectory.getAbsolutePath(), saveName, true);

			File aDownloadFile = new File(zipDownloadDirectory, saveName);
			// A missing download is only logged; the unzip below then fails and the method returns
			// null.
			if (!aDownloadFile.exists()) {
				Log.e("wae", "download occur error or  download Addr is empty ");

			}
			boolean unzipResult = ZipUtil.unzip(aDownloadFile,
					tempTemplateDirectory);

			if (!unzipResult) {
				deleteJunkRes(zipDownloadDirectory);
				return null;
			}
			// Both slots empty: the new content becomes res_a and is copied to res_b. Only res_b
			// empty: the new content goes to res_b. res_b filled: the old res_a is deleted, res_b
			// becomes res_a and the new content becomes res_b, so the previous version survives in
			// res_a.
			if (isDirectoryEmpty(secondTemplateDirectory)) {
				if (isDirectoryEmpty(firstTemplateDirectory)) {
					tempTemplateDirectory.renameTo(firstTemplateDirectory);
					FileUtils.copyDirectory(firstTemplateDirectory,
							secondTemplateDirectory);
					result = secondTemplateDirectory.getAbsolutePath();

				} else {
					tempTemplateDirectory.renameTo(secondTemplateDirectory);
					result = secondTemplateDirectory.getAbsolutePath();

				}
			} else {
				FileUtils.deleteDirectory(firstTemplateDirectory);
				String path_b = secondTemplateDirectory.getAbsolutePath();
				secondTemplateDirectory.renameTo(firstTemplateDirectory);
				tempTemplateDirectory.renameTo(secondTemplateDirectory);
				result = path_b;

			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("wae", "download occur error ");
		} finally {

			deleteJunkRes(zipDownloadDirectory);
		}
		return result;
	}

	/**
	 * A directory that does not exist counts as empty.
	 */
	private static boolean isDirectoryEmpty(File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.listFiles().length <= 0) {
			return true;
		}
		return false;
	}

	private static void deleteJunkRes(File zipDownloadDirectory) {
		if (zipDownloadDirectory.exists()) {
			File[] tmpFiles = zipDownloadDirectory
					.listFiles(new FileFilter() {

						@Override
						public boolean accept(File pathname) {

							// The extension is taken from the file's URI; for example
							// "123.zip.tmp" gives "tmp".
							if ("tmp".equals(MimeTypeMap
									.getFileExtensionFromUrl(pathname.toURI()
											.toString()))) {
								return true;
							}
							return false;
						}
					});
			for (File tmpFile : tmpFiles) {
				tmpFile.delete();
			}
			try {
				FileUtils.deleteDirectory(new File(zipDownloadDirectory,
						"temp"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
