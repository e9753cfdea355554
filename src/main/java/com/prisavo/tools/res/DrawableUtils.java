package com.prisavo.tools.res;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.InputStream;

public class DrawableUtils {
	/**
	 * The form with decode options, which the platform has after SDK_CUPCAKE.
	 */
	public static Drawable createFromResourceStream(Resources res, TypedValue value, InputStream is, String srcName,
			BitmapFactory.Options opts) {
		return Drawable.createFromResourceStream(res, value, is, srcName, opts);
	}
}
