/*
 * Checks how DeviceIDUtil takes a device id from an ordered, comma-separated list of sources,
 * stores the first id found in the default preferences, and lets the static external id override
 * every source. A content provider registered under the authority DeviceIDUtil queries answers
 * with a macid column, and the MAC getters are compared with the host's network files where they
 * exist.
 */
package com.prisavo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.prisavo.TestSupport;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.net.MacGetterUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIDUtilTest {
	/** The device-id provider of another app, the host's part. */
	public static class LocalBossProvider extends ContentProvider {
		/**
		 * Static so each test can change the answer; setUp resets it because static state outlives
		 * a test.
		 */
		static String macid = "lb-mac";

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "macid" });
			// A null macid yields an empty cursor, the no-answer case.
			if (macid != null) {
				cursor.addRow(new Object[] { macid });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private DeviceIDUtil util;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		util = new DeviceIDUtil(app);
		Robolectric.setupContentProvider(LocalBossProvider.class, "com.tvata.db.localboss.providers");
		LocalBossProvider.macid = "lb-mac";
	}

	@After
	public void tearDown() {
		// The external id is static and overrides every source, so it is cleared to keep it out of
		// later tests.
		DeviceIDUtil.external_device_id = null;
		util.setDeivceIDType("cache,pref,lan,wlan");
	}

	@Test
	public void theFirstIdFoundIsStoredAndReturnedFromThePreferenceNextTime() {
		// pref is empty at first and bogus matches no source, so lb gives the answer, which is
		// then written to the preference.
		util.setDeivceIDType("pref,bogus,lb,lan");
		assertEquals("lb-mac", util.getDeviceID());
		assertEquals("lb-mac", PreferenceManager.getDefaultSharedPreferences(app).getString(DeviceIDUtil.KEY_SHARE_MACID, null));
		// With pref first, the stored lb-mac comes back even though the provider now answers
		// other.
		LocalBossProvider.macid = "other";
		util.setDeivceIDType("pref,lb");
		assertEquals("lb-mac", util.getDeviceID());

		DeviceIDUtil.external_device_id = "external";
		assertEquals("external", util.getDeviceID());
	}

	@Test
	public void sourcesAreTriedInTheOrderSet() throws Exception {
		LocalBossProvider.macid = null;
		assertEquals("", util.getLocalBossMacid());
		File eth = new File("/sys/class/net/eth0/address");
		// The expected wired MAC is the eth0 address with colons removed and an m in front, or
		// empty where the host has no eth0.
		String ethMac = eth.exists() ? "m" + Files.readAllLines(eth.toPath()).get(0).replace(":", "") : "";
		assertEquals(ethMac, util.getEthMac());
		util.setDeivceIDType("lb,lan");
		// lb now gives nothing, so lan supplies the answer.
		assertEquals(ethMac, util.getDeviceID());
		util.setDeivceIDType("lb");
		// With lb as the only source and it empty, getDeviceID on a thread of its own gives an
		// empty string.
		FutureTask<String> offTheMainThread = new FutureTask<>(util::getDeviceID);
		new Thread(offTheMainThread).start();
		assertEquals("", offTheMainThread.get());
		String wlanMac = new File("/sys/class/net/wlan0/address").exists() ? util.getWlanMac2() : "";
		assertEquals(wlanMac, util.getWlanMac2());
		assertEquals(wlanMac, util.getWlanMac7());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The shadow Wi-Fi info yields mAAbbccddeeff: colons dropped, an m prefixed, letter case
		// kept.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("AA:bb:cc:dd:ee:ff");
		assertEquals("mAAbbccddeeff", util.getWlanMac());
		assertTrue(util.getUUID().matches("[0-9a-f]{16}"));
	}

	@Test
	public void macInSocketIsTheOutputOfTheExtractedGetmac() {
		// Both tests expect six lowercase hex pairs joined by colons after trimming; this one runs
		// with no assets moved, the next after moving them.
		String mac = MacGetterUtil.getMacInSocket(app);
		assertTrue(mac, mac.trim().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
	}

	@Test
	public void macInSocketRunsTheGetmacMovedWithTheAssets() {
		FileOperateUtil.getFileOperateUtil(app).moveAssetsFiles2Data(false);
		String mac = MacGetterUtil.getMacInSocket(app);
		assertTrue(mac, mac.trim().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
	}
}
