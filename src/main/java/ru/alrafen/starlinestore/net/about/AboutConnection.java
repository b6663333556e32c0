/*
 * Sends a request for an about-page response through the inherited ServerConnection, using one
 * params object that is kept across calls, so values given to setParam stay in place for every
 * later request.
 */
package ru.alrafen.starlinestore.net.about;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AboutConnection<T extends AboutResponse> extends ServerConnection {
    DefaultParams params = new DefaultParams();

    public AboutResponse request(String path, AboutResponse response) throws NetworkException, NotModifiedException {
        // Only the runtime class of the passed response is used, as the target type for parsing;
        // the instance itself is not filled in.
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
