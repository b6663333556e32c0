// Stand-in for the com.lid commons library (not served by any registry): switchable logging.
package com.lid.android.commons.log;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. setDebug(false) silences d and i; e always logs. A null
 * message is logged as "null" (Log throws on null).
 */
public final class AppLog {
    private static volatile boolean debug = true;

    private AppLog() {
    }

    public static void setDebug(boolean debug) {
        AppLog.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
