/*
 * Connection used for address lookups. A caller adds query values with setParam and opens the
 * connection. request then sends every value gathered so far to the path and parses the reply into
 * the runtime class of the given response.
 */
package ru.alrafen.starlinestore.net.map_address;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Sends requests to the maps host with one parameter set. Values added through setParam stay for
 * every request made through this instance.
 */
public class AddressConnection<T extends AddressResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of the given response reaches sendRequest.
     */
    public AddressResponse request(String path, AddressResponse response) throws NetworkException, NotModifiedException {
        // The response argument serves only as a type token. It is not filled; the parsed object
        // is a new instance that sendRequest returns.
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        // Nothing here removes a key, so reusing one instance for a second lookup sends the
        // earlier keys again unless they are set anew.
        params.set(key, value);
    }
}
