/*
 * Runs SoftUpdateUtil against a local market server fed from a small text catalogue, checking
 * device-type lookups, per-model app choice, downloads, the installed-package lookup, behaviour
 * once the market is gone, and cleanup of downloaded APKs. setUp writes the catalogue and a
 * three-byte APK, starts the server and sets the static market address before getting the util, so
 * each test talks to a freshly started server.
 */
package com.prisavo.softupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.prisavo.TestSupport;
import com.prisavo.softupdate.domain.AppInfo;
import com.prisavo.softupdate.domain.DeviceType;
import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private HttpServer market;
	private SoftUpdateUtil util;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// Three bytes, so a successful download can be checked by its length alone.
		Files.write(tmp.newFile("a.apk").toPath(), new byte[] { 1, 2, 3 });
		File catalogue = tmp.newFile("catalogue");
		// Model lines pair a number with a type name; app lines give package, version, file and an
		// optional model number; com.y names a file that was never written, and com.z has the
		// non-numeric version v1.
		Files.writeString(catalogue.toPath(), "model 7 MTKCHINA\nmodel 8 AMLOGIC\n"
				+ "app com.x 3 a.apk\napp com.x 4 a.apk 7\napp com.y 9 missing.apk\napp com.z v1 a.apk 7\n");
		market = MarketServer.start(catalogue, 0);
		SoftUpdateUtil.setMarketAddr(TestSupport.url(market, ""));
		util = SoftUpdateUtil.getSoftUpdateUtil(app);
	}

	@After
	public void tearDown() {
		market.stop(0);
	}

	@Test
	public void answersComeFromTheMarketCatalogue() throws Exception {
		List<DeviceType> types = util.getDeviceTypes();
		assertEquals(2, types.size());
		// MTKCHINA resolves to 7 from its model line, while an unknown or null name gives -1.
		assertEquals(7, util.getDeviceType("MTKCHINA"));
		assertEquals(-1, util.getDeviceType("UNKNOWN"));
		assertEquals(-1, util.getDeviceType(null));

		assertEquals(Integer.valueOf(3), util.getDownloadAppInfo("com.x").getVersion());
		// For model 7 the line tagged 7 wins with version 4; model 8 has no tagged line for com.x,
		// so the untagged version 3 comes back, as it does when no model is given.
		AppInfo forModel = util.getDownloadAppInfo("com.x", 7);
		assertEquals(Integer.valueOf(4), forModel.getVersion());
		assertEquals(Integer.valueOf(3), util.getDownloadAppInfo("com.x", 8).getVersion());
		assertNull(util.getDownloadAppInfo("com.unknown"));
		// com.z has a line for model 7, yet with version v1 the lookup gives null.
		assertNull(util.getDownloadAppInfo("com.z", 7));
		assertNull(util.getDownloadAppInfo(null));
		assertEquals(Integer.valueOf(3), util.getUpdateAppInfo("com.x").getVersion());

		File apk = new File(tmp.getRoot(), "got.apk");
		assertTrue(util.downloadFile(forModel.getDownloadAddr(), apk));
		assertEquals(3, apk.length());
		// com.y still yields a download address, but its file was never written, so the download
		// reports false.
		assertFalse(util.downloadFile(util.getDownloadAppInfo("com.y").getDownloadAddr(), apk));
	}

	@Test
	public void deprecatedUpdateInfoNeedsTheInstalledPackageAndAKnownModel() {
		// Gives null until com.x is in the shadow package manager; then MTKCHINA, type 7, picks
		// the version 4 line, and an unknown model gives null.
		assertNull(util.getUpdateAppInfo("MTKCHINA", "com.x"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.x";
		shadowOf(app.getPackageManager()).installPackage(info);
		assertEquals(Integer.valueOf(4), util.getUpdateAppInfo("MTKCHINA", "com.x").getVersion());
		assertNull(util.getUpdateAppInfo("UNKNOWN", "com.x"));
	}

	@Test
	public void anUnreachableMarketGivesNullAndMinusOne() {
		// With the server stopped, lookups give null or -1 rather than throwing.
		market.stop(0);
		assertNull(util.getDeviceTypes());
		assertEquals(-1, util.getDeviceType("MTKCHINA"));
		assertNull(util.getDownloadAppInfo("com.x", 7));
		assertNull(util.getUpdateAppInfo("com.x"));
	}

	@Test
	public void deleteDownloadApkRemovesTheApksOfBothDefaultFolders() throws Exception {
		// Nothing has been downloaded yet, so there is nothing to delete and the result is false.
		assertFalse(util.deleteDownloadApk());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The test never writes this file, so the later exists check shows that
		// getWillDownloadFile creates it; with storage removed, the next call uses the data folder
		// instead.
		File onStorage = util.getWillDownloadFile(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Thread.sleep(2);
		File inData = util.getWillDownloadFile(null);
		Files.write(inData.toPath(), new byte[] { 1 });
		File other = new File(inData.getParentFile(), "keep.txt");
		Files.write(other.toPath(), new byte[] { 1 });
		assertTrue(onStorage.exists());
		assertEquals(new File(util.getDownloadPathInData()), inData.getParentFile());

		// One call clears the APKs in both folders but keeps keep.txt; a second call finds nothing
		// and returns false.
		assertTrue(util.deleteDownloadApk());
		assertFalse(onStorage.exists());
		assertFalse(inData.exists());
		assertTrue(other.exists());
		assertFalse(util.deleteDownloadApk());
	}
}
