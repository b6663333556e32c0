/*
 * Connection for the push setting request. SettingsTask stores the stamp and the push flag in its
 * DefaultParams through setParam, and request sends them with a path to sendRequest, typed by the
 * response class.
 */
package ru.alrafen.starlinestore.net.settings;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Sends requests to the server with one parameter set. Values added through setParam stay for
 * every request made through this instance.
 */
public class SettingsConnection<T extends SettingsResponse> extends ServerConnection {

    /**
     * Created once per connection, so every value set stays for its requests.
     */
    DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of the given response reaches sendRequest.
     */
    public SettingsResponse request(String path, SettingsResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
