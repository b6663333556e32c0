/*
 * Wraps ServerConnection for the init call. The caller opens the connection, then request sends
 * the parameter set to the path and parses the reply into the class of the response it was given.
 */
package ru.alrafen.starlinestore.net.init;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

/**
 * Sends the init request, which carries no parameters.
 */
public class InitConnection<T extends InitResponse> extends ServerConnection {

    /**
     * Nothing in this class ever fills this, so the init request goes out with an empty parameter
     * set.
     */
    DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of the given response reaches sendRequest.
     */
    public InitResponse request(String path, InitResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }
}
