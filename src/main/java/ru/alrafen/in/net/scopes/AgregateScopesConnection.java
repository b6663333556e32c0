/*
 * Holds the parameter set for scope-tree requests and sends it to a given path. The reply is
 * parsed as the class of the response that was passed in.
 */
package ru.alrafen.in.net.scopes;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Connection for the scope tree. Parameters set through setParam are sent with every request.
 */
public class AgregateScopesConnection<T extends AgregateScopesResponse> extends ServerConnection {

    /**
     * Created with the connection and shared by all of its requests.
     */
    DefaultParams params = new DefaultParams();

    /**
     * The response argument only supplies its runtime class for parsing.
     */
    public AgregateScopesResponse request(String path, AgregateScopesResponse response)
            throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull final String value) {
        // Nothing here removes a key once it is set.
        params.set(key, value);
    }
}
