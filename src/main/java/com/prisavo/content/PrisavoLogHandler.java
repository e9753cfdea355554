/*
 * Writes debug log lines under a fixed tag, each prefixed by an arrow, while the constant flag is
 * true.
 */
package com.prisavo.content;

import android.util.Log;

public class PrisavoLogHandler {
    private static final String LICENSE_TAG = "Alex_license";
    private static final boolean is_license_debug = true;
    public static void log(String logStr) {
        if (is_license_debug) {
            Log.d(LICENSE_TAG, "---------> " + logStr);
        }
    }
}
