/*
 * Holds the query parameters for an order request and sends them with sendRequest, which parses
 * the reply into the class of the given response. getParams exposes the same parameter set, so
 * OrderTask can log the URL built from it.
 */
package ru.alrafen.in.net.order;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderConnection<T extends OrderResponse> extends ServerConnection {

    /**
     * The same set that setParam fills and getParams returns.
     */
    DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of response matters; sendRequest parses the reply into that class.
     */
    public OrderResponse request(String path, OrderResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }
    public DefaultParams getParams(){
        return params;
    }

}
