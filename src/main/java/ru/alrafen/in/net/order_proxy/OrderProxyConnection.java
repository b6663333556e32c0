/*
 * Keeps a parameter set for requests to the order proxy and sends it with request. getParams
 * exposes the same set to callers that build their own request, as OrderProxyTask does with
 * OrderTask.post.
 */
package ru.alrafen.in.net.order_proxy;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the proxy request's parameters. getParams returns this same instance, so changes made
 * through it are sent too.
 */
public class OrderProxyConnection<T extends OrderProxyResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public OrderProxyResponse request(String path, OrderProxyResponse response) throws NetworkException, NotModifiedException {
        // Only the runtime class of response is passed on for parsing, so the instance itself is
        // not filled.
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }

    public DefaultParams getParams() {
        return params;
    }
}
