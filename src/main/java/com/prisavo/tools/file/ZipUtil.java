/*
 * Extracts a zip archive to disk by walking the entries of a ZipFile, making folders for directory
 * entries and streaming each file entry to a matching path under the target folder with
 * commons-io; success or failure is reported only through the boolean result and a warning log.
 */
package com.prisavo.tools.file;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class ZipUtil {
	private static final String TAG = "ZipUtil";

	/**
	 * Unpacks every entry of the zip under targetDir, keeping the entry paths.
	 * 
	 * @return false when the zip is missing or broken
	 */
	public static boolean unzip(File zip, File targetDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// The entry name is used as a path relative to targetDir, so nested entries such
				// as "a/b.txt" land in targetDir/a/b.txt.
				File target = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made first because an archive may list a file before its
				// directory entry, or omit that entry entirely.
				target.getParentFile().mkdirs();
				InputStream ins = zipFile.getInputStream(entry);
				OutputStream outs = new FileOutputStream(target);
				// Each entry's two streams are closed in the finally block before the next entry
				// is opened, so handles do not pile up over a large archive.
				try {
					IOUtils.copy(ins, outs);
				} finally {
					outs.close();
					ins.close();
				}
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "unzip " + zip + " failed: " + e.getMessage());
			return false;
		} finally {
			// closeQuietly also copes with the null left when opening the archive itself failed.
			IOUtils.closeQuietly(zipFile);
		}
	}
}
