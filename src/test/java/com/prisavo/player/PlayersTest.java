/*
 * Tests player lookup, the activity-start helpers and the chooser dialog against activities
 * registered in Robolectric's package manager. player() installs another app's activity with a
 * label and filters, view() builds ACTION_VIEW filters by scheme or MIME type, and packages()
 * turns results into a package set while failing on duplicates. The chooser tests go through
 * Sample.showPrisavoPlayerList and find the dialog's views by tag, and each test starts from
 * reset() so the lookup's stored context does not carry over.
 */
package com.prisavo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavo.TestSupport;
import com.prisavo.player.chooser.ResolveDialog;
import com.prisavo.tools.component.ActivityIntentUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import sample.Sample;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	private Application app;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.setupActivity(Activity.class);
	}

	/**
	 * Installs another app's activity with the given filters, the host's part. The chooser starts
	 * players with their package name as action, so they declare that too.
	 */
	private ComponentName player(String pkg, String label, IntentFilter... filters) {
		// The label is set on the ActivityInfo so the chooser can show it; addOrUpdateActivity
		// replaces the bare entry made just before with this full info.
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = pkg + ".Player";
		info.nonLocalizedLabel = label;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		ComponentName component = new ComponentName(pkg, info.name);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(pkg));
		for (IntentFilter filter : filters) {
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
		return component;
	}

	private static IntentFilter view(String scheme, String type) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A scheme filter also needs the browsable category, since the lookups query with it.
		if (scheme != null) {
			filter.addCategory(Intent.CATEGORY_BROWSABLE);
			filter.addDataScheme(scheme);
		}
		if (type != null) {
			filter.addDataType(type);
		}
		// With neither scheme nor type, the filter matches a plain VIEW query with default and
		// browsable categories and no data, as used by the chooser tests and the query in
		// aTitleAndIconSetAreShown.
		if (scheme == null && type == null) {
			filter.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		return filter;
	}

	private static Set<String> packages(List<PlayerInfo> players) {
		Set<String> packages = new HashSet<>();
		for (PlayerInfo player : players) {
			packages.add(player.packageName);
		}
		// Equal sizes prove no package was listed twice.
		assertEquals(players.size(), packages.size());
		return packages;
	}

	@Test
	public void playersForEachSchemeMergedWithoutDuplicates() throws Exception {
		// With no context and none stored yet, the lookup returns null.
		assertNull(PlayerFinderUtils.getAllInstallPlayer(null));
		// com.both matches both the rtsp and the http query but must be counted once, which
		// PlayerInfo equality on package and activity allows.
		player("com.both", "Both", view("rtsp", null), view("http", null));
		player("com.mmsh", "Mmsh", view("mmsh", null));
		player("com.video", "Video", view(null, "video/*"));
		player("com.prisavo.p", "Prisavo", view("prisavo", null));

		assertEquals(Set.of("com.both", "com.mmsh", "com.video", "com.prisavo.p"), packages(PlayerFinderUtils.getAllInstallPlayer(app)));
		// The VOD lookup leaves out the mmsh-only player; passing null works here because the call
		// above with app supplied a context.
		assertEquals(Set.of("com.both", "com.video", "com.prisavo.p"), packages(PlayerFinderUtils.getAllInstallVODPlayer(null)));
		// The live lookup finds all 4 players.
		assertEquals(4, PlayerFinderUtils.getAllInstallLivePlayer(null).size());
	}

	@Test
	public void resolvableIntentsStartAndOthersAreRefused() throws Exception {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher filter lets a launch by package name alone find this activity.
		ComponentName target = player("com.target", "Target", launcher);

		assertTrue(ActivityIntentUtil.startActivity(app, "com.target"));
		assertEquals(target, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(ActivityIntentUtil.startActivity(app, "com.target", target.getClassName()));
		// Starting from the application context, the intent carries exactly FLAG_ACTIVITY_NEW_TASK
		// and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());
		// An unknown class or package yields false instead of an exception.
		assertFalse(ActivityIntentUtil.startActivity(app, "com.target", "com.target.Missing"));
		assertFalse(ActivityIntentUtil.startActivity(app, "com.missing"));
		assertTrue(ActivityIntentUtil.startActivityForResult(activity, "com.target", target.getClassName(), 7));
		IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, forResult.requestCode);
		assertEquals(target, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals(0, forResult.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK); // a new task would cancel the result
		assertFalse(ActivityIntentUtil.startActivityForResult(activity, "com.missing", 7));

		// goTo starts the activity when it resolves; for a missing one it does nothing, so nothing
		// is recorded as started.
		new ActivityIntentUtil(activity).goTo("com.target");
		assertEquals(target, shadowOf(activity).getNextStartedActivity().getComponent());
		new ActivityIntentUtil(activity).goTo("com.missing", "Missing");
		assertNull(shadowOf(activity).getNextStartedActivity());

		Intent play = ActivityIntentUtil.getPlayerIntent("http://127.0.0.1/v.mp4");
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://127.0.0.1/v.mp4", play.getDataString());
		ComponentName player = player("com.video", "Video", view("http", "video/*"));
		assertEquals(player.getClassName(), app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
	}

	@Test
	public void withoutPlayersTheChooserClosesAndWithOneItStartsIt() throws Exception {
		// With no players the chooser shows nothing lasting and starts nothing.
		new Sample().showPrisavoPlayerList(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog none = ShadowDialog.getLatestDialog();
		assertTrue(none == null || !none.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A single player is started directly, without a list, with its package name as the intent
		// action.
		ComponentName only = player("com.only", "Only", view(null, null));
		new Sample().showPrisavoPlayerList(activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(only, started.getComponent());
		assertEquals("com.only", started.getAction());
	}

	@Test
	public void severalPlayersAreListedAndAClickStartsTheChosenOne() throws Exception {
		// Two players produce the chooser with its default title "Open with" and an icon.
		player("com.one", "One", view(null, null));
		ComponentName two = player("com.two", "Two", view(null, null));
		new Sample().showPrisavoPlayerList(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Open with", ((TextView) dialog.getWindow().getDecorView().findViewWithTag("title_tv")).getText().toString());
		assertTrue(((ImageView) dialog.getWindow().getDecorView().findViewWithTag("left_icon")).getDrawable() != null);

		ListView list = dialog.getWindow().getDecorView().findViewWithTag("resolve_LV");
		// populateItems creates the row views so getChildAt can read them.
		shadowOf(list).populateItems();
		Set<String> labels = new HashSet<>();
		int position = -1;
		// Row order is not fixed, so the position of "Two" is found by its label.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String label = ((TextView) list.getChildAt(i).findViewWithTag("common_module_player_default_text")).getText().toString();
			labels.add(label);
			if (label.equals("Two")) {
				position = i;
			}
		}
		assertEquals(Set.of("One", "Two"), labels);
		// Clicking a row starts that player and closes the dialog.
		assertTrue(shadowOf(list).performItemClick(position));
		assertEquals(two, shadowOf(activity).getNextStartedActivity().getComponent());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTitleAndIconSetAreShown() throws Exception {
		player("com.one", "One", view(null, null));
		player("com.two", "Two", view(null, null));
		// This query matches the filters made by view(null, null).
		Intent query = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(query, 0);
		// Built directly with an empty intent; setTitle and setIcon before show replace the
		// defaults.
		ResolveDialog dialog = new ResolveDialog(activity, found, new Intent());
		dialog.setTitle("Play with");
		dialog.setIcon(android.R.drawable.ic_media_play);
		dialog.show();
		assertEquals("Play with", ((TextView) dialog.getWindow().getDecorView().findViewWithTag("title_tv")).getText().toString());
		ImageView icon = dialog.getWindow().getDecorView().findViewWithTag("left_icon");
		// The icon must come from the given resource id, not the default icon.
		assertEquals(android.R.drawable.ic_media_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
