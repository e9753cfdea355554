/*
 * Loads layouts, PNG and XML drawables, and string values from the APK's assets under a per-prefix
 * folder. One cached instance per prefix is kept in a static pool. Building an instance also feeds
 * that prefix's values folder into StringUtils, whose tables are static and shared, so the
 * getString methods see strings from every prefix loaded so far. Drawables are cached per instance
 * by name, and state-list drawables are built from those cached images until destoryResource
 * empties both caches.
 */
package com.prisavo.tools.res;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ResourceUtils {
	private static final String TAG = "ResourceUtils";
	
	public static final String ASSETS_ROOT_PATH = "assets/";

	public static final String DEFALUT_LAYOUT_PATH = "layout/";

	public static final String DEFALUT_DRAWABLE_PATH = "drawable/";
	
	public static final String DEFALUT_VALUES_PATH = "values/";

	private String mLayoutPath = DEFALUT_LAYOUT_PATH;

	private String mDrawablePath = DEFALUT_DRAWABLE_PATH;
	
	private String mValuesPath = DEFALUT_VALUES_PATH;

	/**
	 * Both getDrawable and getDrawableFromXml use this cache, keyed by name only, so a name first
	 * loaded as a PNG is returned as that PNG by the XML method too.
	 */
	private HashMap<String, Drawable> sDraws = new HashMap<String, Drawable>();

	private HashMap<String, Drawable> sDrawLists = new HashMap<String, Drawable>();

	private Context mContext = null;

	/**
	 * The prefix is joined without a separator, so it needs its own trailing slash: "sdk/" gives
	 * "sdk/layout/", "sdk/drawable/" and "sdk/values/".
	 */
	private ResourceUtils(Context context, String jarname) {
		this.mContext = context;
		if(jarname != null){
			mLayoutPath = jarname + mLayoutPath;
			mDrawablePath = jarname + mDrawablePath;
			mValuesPath = jarname + mValuesPath;
		}
		StringUtils.initStringResource(this.mContext, mValuesPath);
	}
	
	private static HashMap<String, ResourceUtils> resourceUtilsPool = new HashMap<String, ResourceUtils>(10);
	
	/**
	 * Instances are keyed by the prefix alone, and a null prefix is a valid HashMap key that maps
	 * to the unprefixed paths. A later call with another context still gets the first instance and
	 * its context.
	 */
	public static ResourceUtils getResourceUtils(Context context, String jarname) {
		ResourceUtils oneResourceUtils = null;
		if(resourceUtilsPool != null){
			oneResourceUtils = resourceUtilsPool.get(jarname);
			if(oneResourceUtils != null){
				return oneResourceUtils;
			}
		}
		
		oneResourceUtils = new ResourceUtils(context, jarname);
		resourceUtilsPool.put(jarname, oneResourceUtils);
		return oneResourceUtils;
	}
	
	/**
	 * Only the caches are emptied; the instance stays in the pool and reloads images from assets
	 * on the next request.
	 */
	public void destoryResource(){
		sDraws.clear();
		sDrawLists.clear();
	}

	public View extractView(String name, ViewGroup root) {
		String filename = ASSETS_ROOT_PATH + this.mLayoutPath + name + ".xml";
		XmlResourceParser parser = null;
		try {
			parser = mContext.getApplicationContext().getAssets().openXmlResourceParser(filename);
			LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a non-null root, LayoutInflater attaches the view to root and returns root;
			// with a null root it returns the inflated view. A missing file yields null.
			return inflater.inflate(parser, root);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (parser != null)
				parser.close();
		}
		return null;
	}

	private Drawable genStateListDrawable(String normal, String pressed,
			String focused, String disabled) throws Exception {
		// A StateListDrawable picks the first state set that matches, so disabled is added first
		// to override pressed and focused. The empty set, added last, is the default.
		StateListDrawable drawable = new StateListDrawable();
		if (disabled != null) {
			drawable.addState(new int[] { -android.R.attr.state_enabled },
					getDrawable(disabled));
		}
		if (pressed != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed },
					getDrawable(pressed));
		}
		if (focused != null) {
			drawable.addState(new int[] { android.R.attr.state_focused },
					getDrawable(focused));
		}
		if (normal != null) {
			drawable.addState(new int[] {}, getDrawable(normal));
		}
		return drawable;
	}

	public synchronized Drawable getDrawList(String key) throws Exception {
		Drawable draw = this.sDrawLists.get(key);
		// An unknown key leaves draw null, and that null is stored, so later calls miss and
		// rebuild it. For "btn_left" the images "btn_left_n.9", "_p.9", "_f.9" and "_d.9" are
		// loaded through getDrawable, as "btn_left_n.9.png" and so on.
		if (draw == null) {
			if (key.equals("btn")) {
				draw = genStateListDrawable(key + "_n.9", key + "_p.9", null,
						null);
			} else if (key.equals("btn_right")) {
				draw = genStateListDrawable(key + "_n.9", key + "_p.9", key
						+ "_f.9", null);
			} else if (key.equals("play_bg")) {
				draw = genStateListDrawable(key + "_n", key + "_p", key + "_f",
						null);
			} else if (key.equals("btn_left")) {
				draw = genStateListDrawable(key + "_n.9", key + "_p.9", key
						+ "_f.9", key + "_d.9");
			}
			this.sDrawLists.put(key, draw);
		}
		return draw;
	}

	public synchronized Drawable getDrawable(String name) {
		Drawable draw = this.sDraws.get(name);
		if (draw == null) {
			try {
				// A failed load gives null here and that null is cached, so the next call tries
				// again.
				draw = extractDrawable(name);
				this.sDraws.put(name, draw);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return draw;
	}
	
	public synchronized Drawable getDrawableFromXml(String name) {
		Drawable draw = this.sDraws.get(name);
		if (draw == null) {
			try {
				draw = extractDrawableFromXml(name);
				this.sDraws.put(name, draw);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return draw;
	}

	private Drawable extractDrawable(String name) {
		Drawable drawable = null;
		try {
			InputStream inputStream = getResourceStream(name + ".png");
			TypedValue value = new TypedValue();
			// Marks the stream as default (mdpi) density so the platform scales the bitmap to the
			// screen's density.
			value.density = DisplayMetrics.DENSITY_DEFAULT;
			if(SDKVersionUtils.getsSdkVersion() > SDKVersionUtils.SDK_CUPCAKE){
				drawable = DrawableUtils.createFromResourceStream(mContext.getApplicationContext().getResources(), value, inputStream, name, null);
			}
			else{
				drawable = Drawable.createFromResourceStream(mContext.getApplicationContext().getResources(),
						value, inputStream, name);
			}
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	private Drawable extractDrawableFromXml(String name) {
			// The file must be the compiled XML form that openXmlResourceParser reads; an I/O or
			// parse error gives null.
			String filename = ASSETS_ROOT_PATH + this.mDrawablePath + name + ".xml";
			XmlResourceParser rp;
			try {
				rp = mContext.getAssets().openXmlResourceParser(filename);
				Drawable dr = Drawable.createFromXml(mContext.getResources(), rp);
				rp.close();
				return dr;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		return null;
	}

	private InputStream getResourceStream(String file) {

		// The drawable path is taken relative to the assets folder, e.g. "sdk/drawable/logo.png".
		// On failure null is returned after logging.
		String path = this.mDrawablePath + file;
		InputStream stream = null;
		try {
			stream = mContext.getApplicationContext().getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (stream == null) {
			Log.e(TAG, "ERROR: InputStream getResourceStream return null " + path);
			return null;
		}
		return stream;
	}
	
    /**
     * Reads the shared StringUtils table, which holds strings loaded by every instance, with later
     * loads overriding the same names.
     */
    public String getString(String name) {
		return StringUtils.get(name);
	}
    
    public String getString(String name, Object... formatArgs) {
		return StringUtils.get(name, formatArgs);
	}
    
    public String[] getStringArray(String name) {
    	return StringUtils.getArray(name);
    }

}
