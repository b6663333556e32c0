/*
 * Loads one page of news for one id in the background. The constructor builds a ListNewsConnection
 * carrying offset, limit and id. doInBackground opens that connection with GET and requests
 * /user/api/news. The parsed ListNewsResponse, or null after an error, then goes to the
 * LoadingTask base together with the receiver and message id.
 */
package ru.alrafen.in.net.listnews;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class ListNewsTask extends LoadingTask<ListNewsResponse> implements NetConstants {

    public final CommonResultReceiver receiver;
    public final int messageId;
    private final ListNewsConnection connection;
    private final Context context;

    public ListNewsTask(Context context, CommonResultReceiver receiver, int messageId, String id) {
        super(new WeakReference<Context>(context),
                receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // The context is cast to CommonActivity, so it must be one, or this throws
        // ClassCastException.
        connection = new ListNewsConnection((CommonActivity)context);
        // Always the first page: at most 14 items, starting from item 0.
        connection.setParam("offset", "0");
        connection.setParam("limit", "14");
        connection.setParam("id", id);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ListNewsResponse result) {
        super.onPostExecute(result);
    }

    @Override
    protected ListNewsResponse doInBackground(Params... params) {
        // The fresh ListNewsResponse only supplies the class that the reply is parsed into.
        return doTask(new ListNewsReader(), connection, new ListNewsResponse());
    }


    protected ListNewsResponse doTask(ListNewsReader reader, ListNewsConnection connection, ListNewsResponse response) {
        try {
            if(connection != null){

                // Opens the connection with the reader, the host and GET before request sends to
                // the path.
                connection.open(reader, "shop.example", "GET", false);
                return connection.request("/user/api/news", response);

            }

        } catch (NetworkException e) {
            // Network failures get a fixed localized message; any other exception passes on its
            // own message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }

        // Reached after any caught exception, or when there is no connection.
        return null;
    }

}
