/*
 * Builds the request for a single catalog on top of BaseJSONConnection. Values gathered through
 * setParam are sent by request via sendRequestWithCheck, together with the target path and the
 * runtime class of the response object. The constructor pre-fills the stamp parameter from the
 * shared AlrafenModel when one is present.
 */
package ru.alrafen.in.net.catalog;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONConnection;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class CatalogConnection<T extends CatalogResponse>  extends BaseJSONConnection {

    DefaultParams params = new DefaultParams();

    public CatalogConnection(final MainActivity activity) {
        super(activity);
        String stamp = AlrafenModel.getInstance().stamp;
        // With no stored stamp, the parameter is left out rather than sent empty.
        if (stamp != null) {
            setParam("stamp", stamp);
        }
    }

    public CatalogResponse request(String target, CatalogResponse response)
            throws NetworkException {

        return sendRequestWithCheck(params, target, response.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull final String value) {

        params.set(key, value);
    }
}
