// Stand-in for com.bugsense.trace.BugSenseHandler (crash-report service, not served by any
// registry): keeps the extra data in memory and sends nothing.
package com.bugsense.trace;

import java.util.HashMap;
import java.util.Map;

public final class BugSenseHandler {
    private static final Map<String, String> extraData = new HashMap<>();

    private BugSenseHandler() {
    }

    public static synchronized void addCrashExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
