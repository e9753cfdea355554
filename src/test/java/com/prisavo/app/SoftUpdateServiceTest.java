/*
 * Drives the update service end to end against a local market stub whose catalogue lists PKG at
 * version 5 with the sample apk. Each test sets the installed version (or none) through the shadow
 * package manager, starts the service with its intent extras, then checks the dialog shown, the
 * installer intent, the downloaded file and a preference flag. Dialogs and the installer intent
 * are polled for with TestSupport.await rather than checked straight after start, and absent
 * dialogs are checked after a fixed wait.
 */
package com.prisavo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.prisavo.TestSupport;
import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateServiceTest {
	private static final String PKG = "com.prisavo.live.taiwan.apone";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private HttpServer market;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// The apk bytes are kept to compare with the downloaded file, and a copy sits beside the
		// catalogue so the stub can serve it under the name sample.apk.
		apk = Files.readAllBytes(new File("target/aapt/test-apk/sample.apk").toPath());
		Files.write(tmp.newFile("sample.apk").toPath(), apk);
		File catalogue = tmp.newFile("catalogue");
		// The catalogue line names the package, version 5 and the apk file; the version shows up
		// in the update dialog's message.
		Files.writeString(catalogue.toPath(), "app " + PKG + " 5 sample.apk\n");
		market = MarketServer.start(catalogue, 0);
		// Without this activity the ACTION_VIEW apk intent would not resolve, so no installer
		// hand-off could be observed.
		TestSupport.installInstaller(app);
	}

	@After
	public void tearDown() {
		market.stop(0);
	}

	/**
	 * versionName is "v" plus the code, which is how "v5" appears in the already-newest message.
	 */
	private void installed(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.versionCode = versionCode;
		info.versionName = "v" + versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Starts the service as an app does, then as the platform does. */
	private void start(String pkg, File dir, boolean forced) {
		Intent intent = new Intent(app, SoftUpdateService.class);
		intent.putExtra(SoftUpdateService.PACKAGE_NAME, pkg);
		intent.putExtra(SoftUpdateService.MARKET_SEARCH_ADDR, TestSupport.url(market, ""));
		intent.putExtra(SoftUpdateService.DOWNLOAD_APK_SAVE_DIRECTORY, dir.getAbsolutePath());
		intent.putExtra(SoftUpdateService.FORCED_OPEN_DIALOG, forced);
		// startService only records the intent; buildService then runs create and startCommand on
		// that same intent, so the service reads exactly these extras.
		app.startService(intent);
		Robolectric.buildService(SoftUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private AlertDialog awaitDialog() throws InterruptedException {
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Absence cannot be awaited, so it waits a fixed second, runs pending main-thread work, then
	 * expects no dialog was ever created.
	 */
	private void assertNoDialog() throws InterruptedException {
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newSoftIsDownloadedIntoTheFolderAndHandedToTheInstaller() throws Exception {
		// The folder "apks" does not exist yet, so the download has to create it.
		File dir = new File(tmp.getRoot(), "apks");
		// No package is installed, which leads to the "New software" dialog rather than the update
		// one.
		start(PKG, dir, false);
		AlertDialog dialog = awaitDialog();
		assertEquals("New software", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		Intent[] installerIntent = new Intent[1];
		// The array lets the lambda hand back the intent it fetched, since a lambda cannot assign
		// a local variable.
		assertTrue(TestSupport.await(() -> (installerIntent[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, installerIntent[0].getAction());
		assertEquals("application/vnd.android.package-archive", installerIntent[0].getType());
		File downloaded = new File(installerIntent[0].getData().getPath());
		// The download lands directly in the folder passed as DOWNLOAD_APK_SAVE_DIRECTORY, and its
		// bytes must equal the served apk.
		assertEquals(dir, downloaded.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		assertTrue(TestSupport.await(() -> app.getSharedPreferences(SoftUpdateUtil.sp_name_tag, 0).getBoolean(SoftUpdateUtil.hasDownloadAndInstallApk_tag, false)));

		// the next start deletes the apk the last one left
		start("com.prisavo.unknown", dir, false);
		// Checked right after start with no waiting, so the cleanup happens during startCommand
		// itself, even for a package the market lacks.
		assertFalse(downloaded.exists());
	}

	@Test
	public void olderVersionGetsTheUpdateDialogAndNotUpdateStopsTheService() throws Exception {
		// Installed 2 is below the catalogue's 5, so the update dialog is expected.
		installed(2);
		start(PKG, tmp.getRoot(), false);
		AlertDialog dialog = awaitDialog();
		assertEquals("Software update", shadowOf(dialog).getTitle().toString());
		assertEquals("The installed version is 2 and version 5 is available. Update now?", shadowOf(dialog).getMessage().toString());
		// The negative button declines; after idling, the dialog must be gone and no installer or
		// other activity started.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void upToDateShowsAlreadyNewestOnlyWhenForced() throws Exception {
		// Installed 5 equals the catalogue version, so without FORCED_OPEN_DIALOG nothing is
		// shown.
		installed(5);
		start(PKG, tmp.getRoot(), false);
		assertNoDialog();

		// The forced start reports the current version as newest, using versionName and
		// versionCode.
		start(PKG, tmp.getRoot(), true);
		AlertDialog dialog = awaitDialog();
		assertEquals("Version v5 (5) is already the newest.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void packageTheMarketLacksGetsNoDialog() throws Exception {
		// A package absent from the catalogue shows no dialog even when forced.
		start("com.prisavo.unknown", tmp.getRoot(), true);
		assertNoDialog();
	}
}
