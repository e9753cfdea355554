/*
 * Robolectric tests of the view helpers: WebViewSettingUtil's WebView settings and initial-scale
 * arithmetic, WidgetBackgroundUtil's padded ShapeDrawable backgrounds, and ProgressView's
 * per-class caching. Each test's Config qualifiers set the screen size in dp at mdpi, where one dp
 * is one pixel, and the scale value is computed from that size. The scale setters are called
 * without assertions, so these tests check only that the calls return.
 */
package com.prisavo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavo.tools.ui.WebViewSettingUtil;
import com.prisavo.tools.ui.WidgetBackgroundUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * 960 by 720 dp is a 4:3 screen.
	 */
	@Test
	@Config(qualifiers = "w960dp-h720dp-mdpi")
	public void webViewSettingsAreAppliedAndScaleFollowsTheScreen() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WebView view = new WebView(activity);
		WebViewClient client = new WebViewClient();
		// With both trailing flags true, network images are blocked and zoom is off. The call
		// below passes a single false and gets images allowed and zoom supported.
		WebViewSettingUtil.FormatWebView(activity, view, client, new WebChromeClient(), true, true);
		WebSettings settings = view.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getBlockNetworkImage());
		assertTrue(settings.getAllowFileAccess());
		assertFalse(settings.getSaveFormData());
		assertFalse(settings.supportZoom());
		// The client passed in is the one installed on the view.
		assertSame(client, shadowOf(view).getWebViewClient());

		WebView plain = new WebView(activity);
		WebViewSettingUtil.FormatWebView(activity, plain, client, new WebChromeClient(), false);
		assertFalse(plain.getSettings().getBlockNetworkImage());
		assertTrue(plain.getSettings().supportZoom());

		// 4:3 goes by width: 960 / 128 * 10
		assertEquals(75, WebViewSettingUtil.getInitScaleValue(activity, true));
		// A null activity with false still yields 75, the same value as this 4:3 screen.
		assertEquals(75, WebViewSettingUtil.getInitScaleValue(null, false));
		// where the WebView lacks the private members these only log
		WebViewSettingUtil.setScale(view, 1.5f);
		WebViewSettingUtil.setNewZoomScale(view, 1.5f, true, true);
		WebViewSettingUtil.resetWebViewInitScale(view, 1.5f);
		// PrisavoWebView registers itself as its own focus listener.
		PrisavoWebView prisavo = new PrisavoWebView(activity, activity);
		assertSame(prisavo, prisavo.getOnFocusChangeListener());
	}

	/**
	 * At 1920 by 720 the ratio is 8:3, past 16:9, which selects the height-based formula.
	 */
	@Test
	@Config(qualifiers = "w1920dp-h720dp-mdpi")
	public void widerThan16To9GoesByHeight() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// 720 / 72 * 10
		assertEquals(100, WebViewSettingUtil.getInitScaleValue(activity, true));
	}

	@Test
	public void roundedBackgroundsCarryColourAndPadding() {
		// The single-int overload applies one padding value to all four sides and uses the colour
		// for the shape's paint.
		ShapeDrawable even = (ShapeDrawable) WidgetBackgroundUtil.getRadiusBackground(4, 8f, 0xFF112233);
		Rect padding = new Rect();
		assertTrue(even.getPadding(padding));
		assertEquals(new Rect(4, 4, 4, 4), padding);
		assertEquals(0xFF112233, even.getPaint().getColor());

		// The array overload keeps the padding in left, top, right, bottom order; the eight radii
		// are all zero.
		ShapeDrawable uneven = (ShapeDrawable) WidgetBackgroundUtil.getRadiusBackground(new int[] { 1, 2, 3, 4 }, new float[8], 0xFF445566);
		// The same Rect is reused, and getPadding overwrites the earlier values.
		uneven.getPadding(padding);
		assertEquals(new Rect(1, 2, 3, 4), padding);
		assertEquals(0xFF445566, uneven.getPaint().getColor());
	}

	@Test
	public void progressViewIsCachedPerClass() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View first = ProgressView.getProgressView(activity, Activity.class);
		assertEquals(0x1, first.getId());
		View other = ProgressView.getProgressView(activity, ViewsTest.class);
		assertNotSame(first, other);
		// getCreatedProgressView returns the view handed out last, not the first one created.
		assertSame(other, ProgressView.getCreatedProgressView());
		assertSame(first, ProgressView.getProgressView(activity, Activity.class));
		assertSame(first, ProgressView.getCreatedProgressView());
		// A new activity asking for the same class gets a fresh view bound to the new context
		// instead of the cached one.
		Activity recreated = Robolectric.setupActivity(Activity.class);
		View forRecreated = ProgressView.getProgressView(recreated, Activity.class);
		assertNotSame(first, forRecreated);
		assertSame(recreated, forRecreated.getContext());
		// The overload without a class skips the cache and builds a new view on every call.
		View uncached = ProgressView.getProgressView(activity);
		assertNotSame(uncached, ProgressView.getProgressView(activity));
	}
}
