/*
 * Keeps the DefaultParams set for the payment confirmation request. OrderUpdateTask opens the
 * connection and passes this same set, through getParams, to OrderTask.post, while request would
 * send it with sendRequest for a path instead.
 */
package ru.alrafen.starlinestore.net.order_update;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the request's parameters; the body itself is posted by OrderUpdateTask.
 */
public class OrderUpdateConnection<T extends OrderUpdateResponse> extends ServerConnection {

    /**
     * One set for the lifetime of the connection, and setParam adds to it.
     */
    DefaultParams params = new DefaultParams();

    public OrderUpdateResponse request(String path, OrderUpdateResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }

    public DefaultParams getParams() {
        return params;
    }
}
