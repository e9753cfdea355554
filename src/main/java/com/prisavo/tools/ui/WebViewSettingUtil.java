/*
 * Applies a fixed set of WebView settings and works out an initial zoom level from the screen
 * size. The six-argument FormatWebView installs the given clients, enables JavaScript and file
 * access, and turns off saving of form data and passwords. It can also block network images and
 * apply scaling. The shorter overloads either delegate to it or apply scaling alone. Scaling uses
 * getInitScaleValue, which keeps its result in a static field that is reused when no recalculation
 * is asked for. The other methods reach non-public WebView members by reflection and only print
 * failures.
 */
package com.prisavo.tools.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewSettingUtil {
	private static final String Tag = "wvtool_webview" ;
	private static final boolean DEBUG = false ;
	
	/**
	 * 设置webView的缩放设计、浏览器显示设置、网络图片阻止加载设置
	 */
	public static void FormatWebView(Activity activity, WebView view,WebViewClient innerWebViewClient, 
			WebChromeClient mWebChromeClient,boolean isBlockImage) {
		// Delegates with scaling turned off.
		FormatWebView(activity, view, innerWebViewClient, mWebChromeClient, isBlockImage, false);
	}

	public static void FormatWebView(Activity activity, WebView view,WebViewClient innerWebViewClient, 
			WebChromeClient mWebChromeClient,boolean isBlockImage,boolean canSacle) {
		WebSettings settings = view.getSettings();
		if(canSacle)
		{
			// The initial scale is recomputed from the current display each time scaling is
			// requested.
			view.setInitialScale(getInitScaleValue(activity, true));
			settingDefaultZoom(activity,settings);
		}
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		view.setWebViewClient(innerWebViewClient);
		view.setWebChromeClient(mWebChromeClient);
		
		if(isBlockImage)
		{
			settings.setBlockNetworkImage(true);
		}
		settings.setJavaScriptEnabled(true);
		
		settings.setAllowFileAccess(true);
		view.getSettings().setLightTouchEnabled(true);
		
		//关闭表单数据和密码保存功能
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
	}
	
	
	/**
	 * 设置webView的初始缩放值和默认缩放设置
	 */
	public static void FormatWebView(Activity activity, WebView view) {
		WebSettings settings = view.getSettings();
		view.setInitialScale(getInitScaleValue(activity, true));
		settingDefaultZoom(activity, settings);
	}

	private static void settingDefaultZoom(Activity activity, WebSettings settings) {
		// Built-in zoom controls and zoom support are turned off, so the page stays at the
		// computed initial scale with medium density zoom.
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;
		
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	}
	
	/**
	 * Last computed initial scale in percent. It is 100 until getInitScaleValue recalculates it.
	 */
	private static int scale_value = 100 ;
	
	/**
	 * 获取webView初始缩放值
	 * @param activity
	 * @param needCalculationAgain 为true时根据屏幕尺寸重新计算缩放值，否则直接返回上次的值
	 * @return 缩放整型值
	 */
	public static int getInitScaleValue(Activity activity,boolean needCalculationAgain)
	{
		if(needCalculationAgain){
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float screenWidth = dm.widthPixels;
			float screenHeight = dm.heightPixels ;
			float scale = 1 ;
			// 比16:9更宽的屏幕按高度计算，否则按宽度计算
			if(16 * screenHeight < 9 * screenWidth)
			{
				// Both divisors give 10 on a 1280 by 720 screen, which becomes 100 percent. A 2400
				// by 1080 screen is wider than 16:9, so 1080/72 = 15 gives 150. Portrait 1080 by
				// 1920 uses the width: 1080/128 = 8.4375 gives 84. An exact 16:9 screen such as
				// 1920 by 1080 fails the strict comparison and uses the width: 1920/128 = 15 gives
				// 150, the same as the height would.
				scale = screenHeight/72 ;
			}else{
				scale = screenWidth / 128 ;
			}
			
			Log.d("wvtool_screen", "scale:" + scale );
			
			// The cast truncates toward zero.
			scale_value = (int) (10 * scale );
		}
		return scale_value ;
	}
	
	@Deprecated
	public static void resetWebViewInitScale(Activity activity,WebView webView,boolean canCalculation)
	{
		Log.d("wvtool","aaaa");
		// Zooms in seven times, each by the WebView's own zoom step.
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
		webView.zoomIn();
	}
	
	@Deprecated
	public static void resetWebViewInitScale(WebView webView,float scale)
	{
		try {
			// Looks up a non-public WebView method by name and parameter types. If the running
			// platform lacks it, the NoSuchMethodException is printed and the zoom stays
			// unchanged.
			Method m = WebView.class.getDeclaredMethod("zoomWithPreview", float.class,boolean.class);
			m.setAccessible(true);
			m.invoke(webView, scale,true);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public static void setScale(WebView webView,float scale_value)
	{
		
		try{
			// Values of zero or below are ignored.
			if(scale_value > 0){
				Log.d("wvtool_scale", " start Scale Value "+ webView.getScale());
				// Writes the private scale field directly. The log lines before and after print
				// getScale so the effect can be compared.
				Field f = WebView.class.getDeclaredField("mActualScale");
				f.setAccessible(true);
				f.setFloat(webView, scale_value );
				Log.d("wvtool_scale", " End Scale Value "+ webView.getScale());
			}
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void setNewZoomScale(WebView webView,float scale,boolean updateTextWrapPercent,boolean force)
	{
		Log.d("wvtool_scale", "setNewZoomScale");
		try {
			// Uses the same reflective approach and passes all three arguments through unchanged;
			// lookup and invocation failures are only printed.
			Method m = WebView.class.getDeclaredMethod("setNewZoomScale", new Class[]{float.class,boolean.class,boolean.class});
			m.setAccessible(true);
			m.invoke(webView,scale,updateTextWrapPercent,force);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	
}
