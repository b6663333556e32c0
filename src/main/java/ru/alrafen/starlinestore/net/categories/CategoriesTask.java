/*
 * Runs the categories request in the background and passes the result to the receiver through
 * LoadingTask. doInBackground opens a GET connection to HOST that carries the model's stamp, and
 * requests CATEGORIES_PATH. onPostExecute saves a fresh result to a file, or loads the saved copy
 * when the request returned null.
 */
package ru.alrafen.starlinestore.net.categories;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Loads the main categories, falling back to the copy saved in CATEGORIES_JSON_FILE when the
 * request fails.
 */
public class CategoriesTask extends LoadingTask<CategoriesResponse> implements NetConstants {
    public final CategoriesReceiver receiver;
    public final int messageId;
    private final CategoriesConnection connection;
    private final Context context;

    public CategoriesTask(Context context, CategoriesReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new CategoriesConnection();
        // The stamp is read once here, so a later change to AlrafenModel's stamp doesn't reach
        // this task.
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
    }

    /**
     * Left empty: the fragments run their own loading view.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(CategoriesResponse categoriesResponse) {
        // Null means the request failed; the last saved copy is used instead.
        if (categoriesResponse == null) {
            // An empty string means no saved copy exists; the null result then goes on to the
            // superclass unchanged.
            String json = AlrafenUtils.readFromFile(CATEGORIES_JSON_FILE, context);
            if (!json.equals("")) {
                // A fresh instance is created only to call fromJsonString, which returns the
                // parsed copy.
                categoriesResponse = new CategoriesResponse().fromJsonString(json);
            }
        } else {
            // Every successful load overwrites the saved copy, so the fallback always holds the
            // latest list received.
            AlrafenUtils.writeToFile(categoriesResponse.getJsonString(), CATEGORIES_JSON_FILE, context);
        }

        // This runs after the fallback, so the receiver gets the cached list instead of null.
        super.onPostExecute(categoriesResponse);
    }

    @Override
    protected CategoriesResponse doInBackground(Params... params) {
        // The empty CategoriesResponse only supplies its class to the request.
        return doTask(new CategoriesReader(), connection, new CategoriesResponse());
    }

    /**
     * Returns null on any exception, with the error text set first.
     */
    protected CategoriesResponse doTask(CategoriesReader reader, CategoriesConnection connection, CategoriesResponse response) {
        // The constructor always sets connection, so the null check matters only when doTask is
        // called with other arguments.
        if (connection != null) {
            try {
                connection.open(reader, HOST, GET, false);
                return connection.request(CATEGORIES_PATH, response);
            } catch (NetworkException e) {
                // A network failure gets the localised network_error text instead of the exception
                // message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e(TAG, e.getMessage());
            } catch (Exception e) {
                // Other failures, NotModifiedException included, keep the raw exception message,
                // which may be null.
                setErrorMsg(e.getMessage());
                AppLog.e(TAG, e.getMessage());
            }
        }
        return null;
    }
}
