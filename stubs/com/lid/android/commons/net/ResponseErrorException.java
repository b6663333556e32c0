// Stand-in for the com.lid commons library (not served by any registry): an unreadable body.
package com.lid.android.commons.net;

/**
 * The body could not be read into the response type. Not an IOException: callers catch both.
 */
public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }

    public ResponseErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
