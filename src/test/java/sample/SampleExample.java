/*
 * Drives two library features end to end and prints what the user would see. It serves a one-app
 * catalogue from a temporary folder through MarketServer, points SoftUpdateUtil at it and asks
 * Sample to start the update. It then starts the requested SoftUpdateService by hand and waits for
 * the update dialog. Finally it registers two players for VIEW intents, opens Sample's player
 * chooser and reads the rows from the dialog's list.
 */
package sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavo.TestSupport;
import com.prisavo.app.SoftUpdateService;
import com.prisavo.softupdate.util.SoftUpdateUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.MarketServer;

/**
 * The README's example: the library's starts, as an app calls them, with the host's part done
 * here. Run: mvn -q test -Dtest=SampleExample
 */
@RunWith(RobolectricTestRunner.class)
public class SampleExample {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File market = Files.createTempDirectory("market").toFile();
		// Files.copy throws unless the APK has already been built into target/aapt; it is copied
		// under the name the catalogue line refers to.
		Files.copy(new File("target/aapt/test-apk/sample.apk").toPath(), new File(market, "apone.apk").toPath());
		// Package, version code 3 and APK file with no model id, so the entry is served for any
		// model.
		Files.writeString(new File(market, "catalogue").toPath(), "app com.prisavo.live.taiwan.apone 3 apone.apk\n");
		// Port 0 lets the system pick a free port, so the base address is taken from the running
		// server.
		HttpServer server = MarketServer.start(new File(market, "catalogue"), 0);
		SoftUpdateUtil.setMarketAddr(TestSupport.url(server, ""));

		new Sample().startSoftUpdate(app);
		// the platform starts the service the app asked for
		Robolectric.buildService(SoftUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The dialog does not appear at once, so the test polls until one exists.
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("startSoftUpdate shows: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage() + " ["
				+ update.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "] [" + update.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		// The server is stopped once the dialog is shown, since nothing later uses it.
		server.stop(0);

		// two players installed on the device
		for (String pkg : new String[] { "com.example.player", "com.example.tv" }) {
			ComponentName player = new ComponentName(pkg, pkg + ".Play");
			// Each player needs an activity plus a VIEW filter with the DEFAULT and BROWSABLE
			// categories for the package manager to report it.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addCategory(Intent.CATEGORY_BROWSABLE);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
		}
		new Sample().showPrisavoPlayerList(Robolectric.setupActivity(Activity.class));
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = chooser.getWindow().getDecorView().findViewWithTag("resolve_LV");
		// Robolectric does not lay out list rows on its own; populateItems creates the child views
		// so their labels can be read.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(" [").append(((TextView) list.getChildAt(i).findViewWithTag("common_module_player_default_text")).getText()).append("]");
		}
		System.out.println("showPrisavoPlayerList shows: "
				+ ((TextView) chooser.getWindow().getDecorView().findViewWithTag("title_tv")).getText() + rows);
	}
}
