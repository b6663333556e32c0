/*
 * Runs one items request in the background. The constructor builds an ItemsConnection from the
 * activity, callers then add parameters, and doInBackground opens the connection for a GET and
 * requests the path. The fresh ItemsResponse passed along only supplies its class. Errors become a
 * message through setErrorMsg and a null result: a network failure uses the localized
 * network_error string, and anything else uses the exception's own message.
 */
package ru.alrafen.in.net.items;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Loads items from one path: ITEMS_PATH (a catalog page), SEARCH_ITEMS_PATH (a search page) or
 * ITEM_PATH (items by id). The caller sets the request parameters.
 */
public class ItemsTask extends LoadingTask<ItemsResponse> implements NetConstants {

    public final ItemsReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ItemsConnection connection;
    private final String path;

    public ItemsTask(Context context, ItemsReceiver receiver, int messageId, String path) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.path = path;
        // The context must be a CommonActivity for this cast.
        connection = new ItemsConnection((CommonActivity) context);
    }

    /**
     * Null values are left out of the request.
     */
    public void setParam(String key, String value) {
        // Drops null values, because ItemsConnection.setParam takes non-null arguments.
        if (value != null) {
            connection.setParam(key, value);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ItemsResponse result) {
        super.onPostExecute(result);
    }

    @Override
    protected ItemsResponse doInBackground(Params... params) {
        return doTask(new ItemsReader(), connection, new ItemsResponse());
    }

    /**
     * A null connection skips the request and returns null without setting any error message.
     */
    protected ItemsResponse doTask(ItemsReader reader, ItemsConnection connection, ItemsResponse response) {
        if (connection != null) {
            try {
                // The connection must be opened with this reader before request is called on it.
                connection.open(reader, "shop.example", "GET", false);
                return connection.request(path, response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                // Any other exception, a parse failure included, passes on its own message, which
                // may be null.
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        return null;
    }
}
