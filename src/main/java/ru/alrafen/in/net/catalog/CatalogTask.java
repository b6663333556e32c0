/*
 * Loads one catalog by id in the background and hands it to a CatalogReceiver. The constructor
 * builds a CatalogConnection carrying the id parameter. doInBackground opens that connection with
 * a CatalogReader as a GET to the shop host and requests the catalog path, and LoadingTask carries
 * the result or error message on to the receiver. Any exception yields null with an error message
 * set: a NetworkException maps to the localized network_error string, and any other exception to
 * its own message.
 */
package ru.alrafen.in.net.catalog;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class CatalogTask extends LoadingTask<CatalogResponse> implements NetConstants {

    public final CatalogReceiver receiver;
    public final int messageId;
    private final Context context;
    private final CatalogConnection connection;

    public CatalogTask(final Context context, final CatalogReceiver receiver, final int messageId, String catalogId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // The context is cast to MainActivity, so this task can only be built from that activity.
        this.connection = new CatalogConnection<>((MainActivity) context);
        this.connection.setParam("id", catalogId);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(CatalogResponse result) {
        super.onPostExecute(result);
    }

    @Override
    protected CatalogResponse doInBackground(final com.lid.android.commons.auth.Params... params) {
        return doTask(new CatalogReader(), connection, new CatalogResponse());
    }

    protected CatalogResponse doTask(final CatalogReader reader, final CatalogConnection connection,
                                           final CatalogResponse response) {
        // When called from doInBackground the connection is never null, because the final field is
        // always assigned in the constructor.
        if (connection != null) {
            try {
                // open is called first, with the reader that will parse the reply; request then
                // sends the stored parameters.
                connection.open(reader, "shop.example", "GET", false);
                return connection.request("/user/api/catalog.json", response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        // Reached only after a caught exception, with the error message already set.
        return null;
    }
}
