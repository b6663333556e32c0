/*
 * Gathers the parameters of the consultant request, adding the stored stamp when the connection is
 * built. It sends them through BaseJSONConnection, so a 304 reaches the caller as a
 * NetworkException.
 */
package ru.alrafen.in.net.consultant;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONConnection;
import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Connection for the consultant conversation. The stamp goes out only when the model holds one.
 */
public class ConsultantConnection<T extends ConsultantResponse> extends BaseJSONConnection {

    /**
     * The field is set before the constructor body runs, so the setParam call in the constructor
     * already has a params object.
     */
    DefaultParams params = new DefaultParams();

    public ConsultantConnection(CommonActivity activity) {
        super(activity);
        // The stamp is read once, when the connection is built; a stamp the model gets later is
        // not sent by this connection.
        String stamp = AlrafenModel.getInstance().stamp;
        if (stamp != null) {
            setParam("stamp", stamp);
        }
    }

    public ConsultantResponse request(String path, ConsultantResponse response) throws NetworkException {
        // The response argument only supplies its runtime class as the type to parse into.
        return sendRequestWithCheck(params, path, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
