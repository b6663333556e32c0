// Stand-in for the com.lid commons library (not served by any registry): a plain parameter set.
package com.lid.android.commons.auth;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the order in which parameters were set. Setting a key again replaces its value; a null
 * value removes the key, so it is not sent.
 */
public class DefaultParams implements Params {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void set(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
    }

    @Override
    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
