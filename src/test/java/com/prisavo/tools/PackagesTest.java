/*
 * Checks ApkInstallUtil and PackageUtil with a sample APK at a fixed path under target: the
 * installer intent, silent install and uninstall, the uninstall prompt, reading an APK's package
 * name, and finding a running process by package. Robolectric's shadow package manager marks the
 * package installed where a test needs it.
 */
package com.prisavo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.prisavo.TestSupport;
import com.prisavo.tools.component.PackageUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	/**
	 * The relative path resolves against the working directory.
	 */
	private static final String APK = new File("target/aapt/test-apk/sample.apk").getAbsolutePath();
	private static final String PKG = "com.prisavo.sample.app";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Deletes the folder named by the PM_STUB_DIR environment variable so nothing an earlier
		// test left there carries over.
		FileUtils.deleteDirectory(new File(System.getenv("PM_STUB_DIR")));
	}

	private void installInPackageManager() {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void installApkSendsTheInstallerIntent() throws Exception {
		TestSupport.installInstaller(app);

		// A null file is refused; a real one starts an activity whose intent carries the file URI
		// and the APK MIME type.
		assertFalse(ApkInstallUtil.installApk(app, null));
		assertTrue(ApkInstallUtil.installApk(app, new File(APK)));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(APK)), sent.getData());
		assertEquals("application/vnd.android.package-archive", sent.getType());
	}

	@Test
	public void silentInstallAndUninstallGoThroughPm() throws Exception {
		assertTrue(ApkInstallUtil.installApkSilence(app, APK, false));
		// After the install, others must not have write access to the APK's folder.
		assertFalse(Files.getPosixFilePermissions(new File(APK).getParentFile().toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// A second install without the flag fails once the package is present; with the flag it
		// succeeds, and a missing file fails either way.
		assertFalse(ApkInstallUtil.installApkSilence(app, APK, false));
		assertTrue(ApkInstallUtil.installApkSilence(app, APK, true));
		assertFalse(ApkInstallUtil.installApkSilence(app, APK + ".missing", true));
		// Uninstall succeeds once and fails the second time.
		assertTrue(ApkInstallUtil.uninstallApkSilence(app, PKG));
		assertFalse(ApkInstallUtil.uninstallApkSilence(app, PKG));
	}

	@Test
	public void uninstallAsksTheUserOnlyForAnInstalledPackage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertFalse(ApkInstallUtil.isPackageInstalled(activity, PKG));
		assertFalse(ApkInstallUtil.uninstallApk(activity, PKG));
		installInPackageManager();
		assertTrue(ApkInstallUtil.isPackageInstalled(activity, PKG));
		// Only after the shadow install does uninstallApk return true and send ACTION_DELETE with
		// a package: URI.
		assertTrue(ApkInstallUtil.uninstallApk(activity, PKG));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, sent.getAction());
		assertEquals("package:" + PKG, sent.getDataString());
	}

	@Test
	public void packageUtilReadsApksAndRunningProcesses() {
		assertEquals(PKG, PackageUtil.getApkFilePackageName(app, APK));
		assertNull(PackageUtil.getApkFilePackageName(app, APK + ".missing"));
		assertFalse(PackageUtil.isApkFileInstall(app, APK));
		assertFalse(PackageUtil.isPackageInstalled(app, PKG));
		installInPackageManager();
		assertTrue(PackageUtil.isApkFileInstall(app, APK));
		assertTrue(PackageUtil.isPackageInstalled(app, PKG));

		// One running process, pid 4321, named PKG and listing it after com.other; getPID gives
		// 4321 for PKG and -1 for a package no process lists.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(PKG, 4321, new String[] { "com.other", PKG });
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));
		assertEquals(4321, new PackageUtil().getPID(app, PKG));
		assertEquals(-1, new PackageUtil().getPID(app, "com.none"));
	}
}
