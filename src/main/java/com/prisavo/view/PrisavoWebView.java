/*
 * Extends WebView so that, whenever it gains focus, a private WebView scale field is set by
 * reflection to the value WebViewSettingUtil.getInitScaleValue returns for the Activity given at
 * construction, divided by 100.
 */
package com.prisavo.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.prisavo.tools.ui.WebViewSettingUtil;

import java.lang.reflect.Field;

public class PrisavoWebView extends WebView implements View.OnFocusChangeListener {
	private Activity mActivity = null;

	private PrisavoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PrisavoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PrisavoWebView(Context context) {
		super(context);
	}

	private PrisavoWebView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	private PrisavoWebView(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		mActivity = activity;
	}

	/**
	 * Only the two public constructors register the view as its own focus listener, so views made
	 * through the private constructors never apply the scale.
	 */
	public PrisavoWebView(Context context, Activity activity) {
		super(context);
		mActivity = activity;
		setOnFocusChangeListener(this);
	}

	public PrisavoWebView(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
		mActivity = activity;
		setOnFocusChangeListener(this);
	}

	/**
	 * Cached after the first successful lookup; if the lookup throws, it stays null and is tried
	 * again on the next focus gain.
	 */
	private Field mDefaultScaleField = null;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// 通过反射设置WebView内部的默认缩放比例
			try {
				if (mDefaultScaleField == null) {
					mDefaultScaleField = WebView.class
							.getDeclaredField("mDefaultScale");
					mDefaultScaleField.setAccessible(true);
				}
				// A returned value of 150, for example, is stored as 1.5f.
				mDefaultScaleField.setFloat(this, WebViewSettingUtil
						.getInitScaleValue(mActivity, false) / 100f);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

}
