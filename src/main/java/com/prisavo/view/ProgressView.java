package com.prisavo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

/**
 * Keeps one overlay per class name in static fields with no synchronization, so it is meant for
 * one thread. A cached overlay is reused only for the Context it was built with.
 */
public final class ProgressView {
	private static LinearLayout linearLayout = null;
	private static HashMap<String, LinearLayout> progressViews = new HashMap<String, LinearLayout>(5);

	/**
	 * 
	 * @param curClass
	 *            指定Activity或者Fragment,用于标识缓存的唯一进度条
	 */
	public static View getProgressView(Context context, Class curClass) {
		// A cache hit for the same Context returns the same instance and also makes it the one
		// getCreatedProgressView returns.
		linearLayout = progressViews.get(curClass.getName());
		if (linearLayout != null && linearLayout.getContext() == context) {
			return linearLayout;
		}

		linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearLayoutParam);
		linearLayout.setGravity(Gravity.CENTER);
		// ARGB value: alpha 0x88 (136 of 255, about 53%) over black.
		linearLayout.setBackgroundColor(0x88000000);

		ProgressBar progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams progressBarLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarLayoutParam);
		progressBar.setScrollBarStyle(android.R.attr.progressBarStyleLarge);

		linearLayout.setId(0x1);
		linearLayout.addView(progressBar);

		// The key is the class name, so a new instance of one Activity class replaces the view of
		// the old one.
		progressViews.put(curClass.getName(), linearLayout);
		return linearLayout;
	}

	@Deprecated
	public static View getProgressView(Context context) {
		// Builds a new overlay on every call, never caches it, and replaces the one
		// getCreatedProgressView returns.
		linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(linearLayoutParam);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(0x88000000);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams progressBarLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarLayoutParam);
		progressBar.setScrollBarStyle(android.R.attr.progressBarStyleLarge);

		linearLayout.addView(progressBar);
		return linearLayout;
	}

	/**
	 * Returns the overlay from the latest call of either getProgressView, or null before any call.
	 */
	public static View getCreatedProgressView() {
		return linearLayout;
	}

}
