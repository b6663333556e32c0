// Stand-in for the com.lid commons library (not served by any registry): a failed request.
package com.lid.android.commons.net;

/**
 * The request did not give a parsed response: no connection, a bad status or an unreadable body.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
