/*
 * Connection for the basket item request. setParam fills one shared params object, and request
 * sends it and parses the reply into the class of the response it is given.
 */
package ru.alrafen.in.net.basket;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * One params object collects every setParam value, and each request call sends all of them.
 */
public class BasketConnection<T extends BasketResponse> extends ServerConnection {

    /**
     * The params are never reset, so every value from earlier setParam calls goes out with each
     * later request.
     */
    DefaultParams params = new DefaultParams();

    /**
     * The response argument only supplies its runtime class as the type to parse into.
     */
    public BasketResponse request(String path, BasketResponse response) throws NetworkException, NotModifiedException {
        // Unlike BaseJSONConnection, a 304 is passed on as NotModifiedException, so callers have
        // to handle it themselves.
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
