// Stand-in for the com.lid commons library (not served by any registry): request parameters.
package com.lid.android.commons.auth;

import java.util.Map;

/**
 * Read-only view of the parameters a connection sends.
 */
public interface Params {
    Map<String, String> asMap();
}
