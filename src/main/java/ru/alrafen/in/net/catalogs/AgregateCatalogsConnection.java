/*
 * Sends an aggregate-catalogs request through ServerConnection. Values added with setParam
 * accumulate in one DefaultParams, and request sends them all with the path and the runtime class
 * of the response argument. The constructor sets nothing, so callers supply every parameter.
 */
package ru.alrafen.in.net.catalogs;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AgregateCatalogsConnection<T extends AgregateCatalogsResponse>  extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public AgregateCatalogsConnection() {
    }

    public AgregateCatalogsResponse request(String path, AgregateCatalogsResponse response)
            throws NetworkException, NotModifiedException {

        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull final String value) {

        params.set(key, value);
    }
}
