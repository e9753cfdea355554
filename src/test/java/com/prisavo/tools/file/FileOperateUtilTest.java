/*
 * Checks how FileOperateUtil copies the APK's assets to data folders: all assets under the root
 * path with getmac in the native path, one asset folder alone, and one asset into the files
 * folder, plus readFile's line handling.
 */
package com.prisavo.tools.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisavo.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileOperateUtilTest {
	private Application app;
	private FileOperateUtil util;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		util = FileOperateUtil.getFileOperateUtil(app);
	}

	@Test
	public void theApksAssetsLandUnderTheRootPath() throws Exception {
		// The full extraction returns the root path it filled.
		assertEquals(util.getRootPath(), util.moveAssetsFiles2Data(false));
		File strings = new File(util.getRootPath(), "common_module/values/strings.xml");
		assertTrue(strings.isFile());
		assertTrue(new File(util.getRootNativePath(), "getmac").isFile());
		assertTrue(util.getRootCachePath().startsWith(util.getRootPath()));

		// extracted once, again only when forced
		assertTrue(strings.delete());
		util.moveAssetsFiles2Data(false);
		assertFalse(strings.exists());
		util.moveAssetsFiles2Data(true);
		assertTrue(strings.exists());
	}

	@Test
	public void oneFolderOfTheAssets() {
		// Only the named folder is copied, so the native folder is never created.
		String path = util.moveSpecificAssetsFiles2Data(false, "common_module/values");
		assertEquals(util.getRootPath() + "/common_module/values", path);
		assertTrue(new File(path, "strings.xml").isFile());
		assertFalse(new File(util.getRootNativePath()).exists());
	}

	@Test
	public void oneAssetToTheFilesFolderAndReadBack() throws Exception {
		FileOperateUtil.moveFile2Data(app, "common_module/values/strings.xml", "strings.xml");
		File copied = new File(app.getFilesDir(), "strings.xml");
		assertTrue(FileOperateUtil.readFile(copied.getPath()).contains("<string name=\"open_with\">Open with</string>\n"));

		File crlf = new File(app.getFilesDir(), "crlf");
		Files.writeString(crlf.toPath(), "a\r\nb");
		// readFile turns CRLF into LF and ends every line, the last included, with a newline, so
		// a\r\nb reads back as a\nb\n; a missing file gives an empty string.
		assertEquals("a\nb\n", FileOperateUtil.readFile(crlf.getPath()));
		assertEquals("", FileOperateUtil.readFile(crlf.getPath() + ".missing"));
	}
}
