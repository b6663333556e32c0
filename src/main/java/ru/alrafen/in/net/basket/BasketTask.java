/*
 * Works as a LoadingTask. The constructor builds the id list and sets the id and parent params on
 * a BasketConnection. doInBackground opens that connection with a BasketReader and requests
 * ITEM_PATH. The receiver and messageId go to the LoadingTask base, which deals with the returned
 * response or the error message.
 */
package ru.alrafen.in.net.basket;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.alrafen.in.other.BasketData;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Loads fresh data of the basket goods in one GET request by sending all of their ids at once.
 */
public class BasketTask extends LoadingTask<BasketResponse> implements NetConstants {

    public final BasketReceiver receiver;
    public final int messageId;

    private final Context context;
    private final BasketConnection connection;

    public BasketTask(Context context, BasketReceiver receiver, List<BasketData.GoodItem> goodItems, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new BasketConnection();

        // Joins ids with commas and no trailing comma, e.g. ids 5, 12 and 7 give "5,12,7".
        String id = "";
        // An empty list leaves id empty, and the request is still sent.
        for (int i = 0; i < goodItems.size(); i++) {
            id += goodItems.get(i).getGoodId();
            if (i != goodItems.size() - 1) {
                id += ",";
            }
        }

        this.connection.setParam("id", id);
        this.connection.setParam("parent", "0");
    }

    @Override
    protected BasketResponse doInBackground(Params... params) {
        // Each run builds a new reader and a new response, while the params set in the constructor
        // are reused.
        return doTask(new BasketReader(), connection, new BasketResponse());
    }

    /**
     * Null whenever the request threw; the error message set here is what the task reports.
     */
    protected BasketResponse doTask(BasketReader reader, BasketConnection connection, BasketResponse response) {
        // The constructor always sets connection; the null check matters only when doTask is
        // called with another connection.
        if (connection != null) {
            try {
                connection.open(reader, "store.example", GET, false);
                return connection.request(ITEM_PATH, response);
            } catch (NetworkException e) {
                // Any NetworkException reports the app's generic network error text instead of the
                // exception's own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e(TAG, e.getMessage());
            } catch (Exception e) {
                // Any other exception reports its own message, which can be null.
                setErrorMsg(e.getMessage());
                AppLog.e(TAG, e.getMessage());
            }
        }
        return null;
    }
}
