// Stand-in for the com.lid commons library (not served by any registry): HTTP 304.
package com.lid.android.commons.net;

/**
 * The server answered 304 Not Modified, so there is no body to parse.
 */
public class NotModifiedException extends Exception {
    public NotModifiedException(String message) {
        super(message);
    }
}
