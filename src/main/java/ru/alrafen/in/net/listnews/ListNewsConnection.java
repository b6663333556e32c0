/*
 * Holds the query parameters for a news-list request and sends them with sendRequest, which parses
 * the reply into the class of the response passed in. The constructor adds the shared stamp from
 * AlrafenModel. Callers add further parameters with setParam before they call request.
 */
package ru.alrafen.in.net.listnews;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class ListNewsConnection<T extends ListNewsResponse> extends ServerConnection {

    /**
     * Every parameter that request hands to sendRequest; setParam writes into this set.
     */
    DefaultParams params = new DefaultParams();

    public ListNewsConnection(CommonActivity activity) {
        String stamp = AlrafenModel.getInstance().stamp;
        // With no stamp in the model, the request simply goes without one.
        if (stamp != null) {
            setParam("stamp", stamp);
        }
    }

    /**
     * Only the runtime class of response matters; sendRequest parses the reply into that class.
     */
    public ListNewsResponse request(String path, ListNewsResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }

}
