/*
 * Robolectric tests of the helpers that read a module's layouts, drawables, strings, arrays and
 * booleans from the app's assets, plus the colour list for a more button. Before each test, setUp
 * resets state through TestSupport and builds one ResourceUtils for the common_module/ prefix,
 * which most checks query. Other checks build their own for test_module/ or call the static
 * ValuesUtils, StringUtils and String2Util helpers directly. The destroy calls clear loaded
 * values, after which lookups return null until the values are loaded again.
 */
package com.prisavo.tools.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavo.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * A values-style XML holding two strings, an array and two booleans; the ValuesUtils,
	 * StringUtils and String2Util checks all read it.
	 */
	private static final String SETTINGS = "test_module/settings/settings.xml";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ResourceUtils common;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		common = ResourceUtils.getResourceUtils(app, "common_module/");
	}

	@Test
	public void layoutsImagesAndStringsComeFromTheModulesAssets() throws Exception {
		// The layout is inflated with a null parent; its row must carry the tagged text and icon
		// views that SampleExample's chooser reads by tag.
		View item = common.extractView("resolve_list_item", null);
		assertTrue(item.findViewWithTag("common_module_player_default_text") instanceof TextView);
		assertTrue(item.findViewWithTag("common_module_player_default_icon") instanceof ImageView);
		// An unknown name yields null rather than an exception, for layouts here and for drawables
		// below.
		assertNull(common.extractView("missing", null));

		assertTrue(common.getDrawable("common_module_ic_menu_more") instanceof BitmapDrawable);
		assertNull(common.getDrawable("missing"));
		assertTrue(common.getDrawableFromXml("test_shape") instanceof GradientDrawable);

		assertEquals("Open with", common.getString("open_with"));
		// The trailing arguments fill the format slots, so "1.0" and 3 give "Version 1.0 (3) ...".
		assertEquals("Version 1.0 (3) is already the newest.", common.getString("softupdate_dialog_showneednotupdate_content_str", "1.0", 3));
	}

	@Test
	public void stateListsForTheFourKeys() throws Exception {
		// Each of the four known keys gives a state list with a fixed size: btn 2, btn_right and
		// play_bg 3, btn_left 4.
		assertEquals(2, ((StateListDrawable) common.getDrawList("btn")).getStateCount());
		assertEquals(3, ((StateListDrawable) common.getDrawList("btn_right")).getStateCount());
		assertEquals(3, ((StateListDrawable) common.getDrawList("play_bg")).getStateCount());
		StateListDrawable left = (StateListDrawable) common.getDrawList("btn_left");
		assertEquals(4, left.getStateCount());
		// The first state set of btn_left holds the negated enabled attribute, so it matches a
		// disabled view. A StateListDrawable takes the first matching entry, so this one has to
		// come before the entries that do not mention enabled.
		assertEquals(-android.R.attr.state_enabled, left.getStateSet(0)[0]);
		assertNull(common.getDrawList("other"));
	}

	@Test
	public void languageFolderOverridesTheDefaultOne() {
		// Under the test's English locale the values-en entry wins over the default, while
		// open_with still resolves to the same text as from common_module.
		ResourceUtils module = ResourceUtils.getResourceUtils(app, "test_module/");
		assertEquals("english", module.getString("hello"));
		assertEquals("3 items", module.getString("count", 3));
		assertArrayEquals(new String[] { "mon", "tue" }, module.getStringArray("days"));
		assertEquals("Open with", module.getString("open_with"));
		// Clearing StringUtils' values makes this module's lookups return null, so ResourceUtils
		// strings are read from that static store.
		StringUtils.destoryValuesResource();
		assertNull(module.getString("hello"));
	}

	@Test
	public void valuesUtilsReadsStringsArraysAndBools() throws Exception {
		ValuesUtils.initStringResource(app, "test_module/settings");
		assertEquals("http://127.0.0.1/", ValuesUtils.get("server"));
		// greeting holds "%1$s, %2$d", so "a" and 2 give "a, 2".
		assertEquals("a, 2", ValuesUtils.get("greeting", "a", 2));
		assertArrayEquals(new String[] { "live", "vod" }, ValuesUtils.getArray("modes"));
		assertTrue(ValuesUtils.getBoolean("autoplay"));
		assertFalse(ValuesUtils.getBoolean("loop"));
		// After destroy, every key returns null until initStringResource runs again and restores
		// the same values.
		ValuesUtils.destoryValuesResource();
		assertNull(ValuesUtils.get("server"));
		ValuesUtils.initStringResource(app, "test_module/settings");
		assertEquals("http://127.0.0.1/", ValuesUtils.get("server"));

		Map<String, String> strings = new HashMap<>();
		// putAll copies only the two string entries, leaving out the array and the booleans.
		StringUtils.putAll(app.getAssets().open(SETTINGS), strings);
		assertEquals(2, strings.size());
		assertEquals("%1$s, %2$d", strings.get("greeting"));
	}

	@Test
	public void string2UtilFillsBundlesFromStreamsFilesFoldersAndAssets() throws Exception {
		byte[] xml = app.getAssets().open(SETTINGS).readAllBytes();
		Bundle fromStream = String2Util.parseResStream2Bundle(new ByteArrayInputStream(xml));
		assertTrue(fromStream.getBoolean("autoplay"));
		assertArrayEquals(new String[] { "live", "vod" }, fromStream.getStringArray("modes"));

		File folder = tmp.newFolder("values");
		Files.write(new File(folder, "a.xml").toPath(), xml);
		// A second file in the same folder shows that a folder parse merges every XML file it
		// holds.
		Files.writeString(new File(folder, "b.xml").toPath(), "<resources><string name=\"extra\">x</string></resources>", StandardCharsets.UTF_8);
		// Parsing a single file keeps the spaces around the server value, whereas ValuesUtils.get
		// returned it without them.
		assertEquals(" http://127.0.0.1/ ", String2Util.parseFile2Bundle(app, new File(folder, "a.xml")).getString("server"));
		Bundle fromFolder = String2Util.parseFile2Bundle(app, folder);
		assertEquals("x", fromFolder.getString("extra"));
		assertEquals("%1$s, %2$d", fromFolder.getString("greeting"));
		// A missing file gives null rather than an empty bundle, and so does a missing asset
		// below.
		assertNull(String2Util.parseFile2Bundle(app, new File(folder, "missing.xml")));

		// The default is true, so this passes only if loop was read as false and was not simply
		// absent.
		assertFalse(String2Util.parseAssetsResFile2Bundle(app, SETTINGS).getBoolean("loop", true));
		assertEquals("english", String2Util.parseAssetsResFiles2Bundle(app, "test_module/values-en").getString("hello"));
		assertNull(String2Util.parseAssetsResFile2Bundle(app, "missing.xml"));
	}

	@Test
	public void moreButtonColourPerState() {
		ColorStateList colors = ColorUtils.getMoreButtonColor();
		int enabled = android.R.attr.state_enabled;
		assertEquals(0xFFFFFFFF, colors.getColorForState(new int[] { android.R.attr.state_pressed, enabled }, 0));
		assertEquals(0xFFFFFFFF, colors.getColorForState(new int[] { android.R.attr.state_focused, enabled }, 0));
		// An empty state set gets 0xFF565656 and enabled alone gets 0xFF404040, while pressed or
		// focused with enabled both give opaque white.
		assertEquals(0xFF565656, colors.getColorForState(new int[] {}, 0));
		assertEquals(0xFF404040, colors.getColorForState(new int[] { enabled }, 0));
	}
}
