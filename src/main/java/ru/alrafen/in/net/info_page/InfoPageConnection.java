/*
 * Connects to the server for info page requests. A "stamp" parameter is added when the model holds
 * one, and request sends the collected params to a path, with the response's class as the reply
 * type.
 */
package ru.alrafen.in.net.info_page;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class InfoPageConnection<T extends InfoPageResponse> extends ServerConnection {


    DefaultParams params = new DefaultParams();

    public InfoPageConnection(CommonActivity activity) {
        // The stamp is read once, at construction, so later changes to the model do not reach an
        // existing connection.
        String stamp = AlrafenModel.getInstance().stamp;
        if (stamp  != null) {
            setParam("stamp", stamp);
        }
    }

    public InfoPageResponse request(String path, InfoPageResponse response) throws NetworkException, NotModifiedException  {
        // A NotModifiedException from the server passes straight to the caller.
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
