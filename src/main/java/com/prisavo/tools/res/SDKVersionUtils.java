/*
 * Exposes the running platform's SDK level and the Cupcake level constant to compare against.
 */
package com.prisavo.tools.res;

import android.os.Build;

public class SDKVersionUtils {
	public static final int SDK_CUPCAKE = Build.VERSION_CODES.CUPCAKE;

	public static int getsSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
