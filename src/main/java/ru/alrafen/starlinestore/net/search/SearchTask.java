/*
 * Background task for the shop search. The constructor puts the stamp and the term into a new
 * SearchConnection, so the parameters are fixed when the task is built. doInBackground hands
 * doTask a new SearchReader and an empty PopularResponse, and doTask opens the connection for GET
 * on HOST and requests SEARCH_PATH. LoadingTask then delivers the reply to SearchReceiver.
 */
package ru.alrafen.starlinestore.net.search;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.PopularResponse;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Searches shops by name for the term. A null result means the request failed and an error
 * message was set.
 */
public class SearchTask extends LoadingTask<PopularResponse> implements NetConstants {
    public final SearchReceiver receiver;
    public final int messageId;
    private final SearchConnection connection;
    private final Context context;

    public SearchTask(Context context, SearchReceiver receiver, int messageId, String term) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new SearchConnection();
        // The stamp is read once here, so a later change in AlrafenModel does not reach this task.
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("term", term);
    }

    /**
     * Left empty: the home screen runs its own loading view.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected PopularResponse doInBackground(Params... params) {
        // The empty response only gives its runtime class to request.
        return doTask(new SearchReader(), connection, new PopularResponse());
    }

    protected PopularResponse doTask(SearchReader reader, SearchConnection connection, PopularResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, HOST, GET, false);
                return connection.request(SEARCH_PATH, response);
            } catch (NetworkException e) {
                // A network failure gets the localized network_error text and anything else keeps
                // its own message; both fall through to null.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e(TAG, e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e(TAG, e.getMessage());
            }
        }
        return null;
    }
}
