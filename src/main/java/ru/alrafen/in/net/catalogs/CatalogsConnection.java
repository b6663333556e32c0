/*
 * Sends a catalogs request through ServerConnection, passing every value stored by setParam
 * together with the path and the runtime class of the response object given to request. The
 * constructor adds nothing, so the caller provides all parameters before calling request.
 */
package ru.alrafen.in.net.catalogs;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class CatalogsConnection<T extends CatalogsResponse>  extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public CatalogsConnection() {
    }

    public CatalogsResponse request(String path, CatalogsResponse response)
            throws NetworkException, NotModifiedException {

        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull final String value) {

        params.set(key, value);
    }
}
