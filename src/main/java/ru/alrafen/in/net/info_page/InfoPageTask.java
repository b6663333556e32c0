/*
 * Loads one info page by id from a fixed server host and path, sending the id and any stamp as
 * parameters. A failed request returns null, and onPostExecute then substitutes the JSON cached
 * under "info_page.json_" plus the id, if any, before passing the result on to the receiver.
 */
package ru.alrafen.in.net.info_page;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class InfoPageTask extends LoadingTask<InfoPageResponse> implements NetConstants {

    private final int id;
    public final InfoPageReceiver receiver;
    public final int messageId;

    private final InfoPageConnection connection;
    private final Context context;


    public InfoPageTask(Context context, InfoPageReceiver receiver, int messageId, int id) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.id = id;
        connection = new InfoPageConnection((CommonActivity) context);
        // The int id is sent as its decimal string, for example 7 becomes "7".
        connection.setParam("id", "" + id);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(InfoPageResponse result) {
        // The context must be a MainActivity here, since readFromFile is called on it.
        MainActivity activity = (MainActivity) context;
        // fall back to the cached copy when the request failed
        if (result == null) {
            String responseString = activity.readFromFile("info_page.json_" + id);
            // An empty string is taken to mean nothing is cached for this id.
            if (!responseString.equals("")) {
                result = new InfoPageResponse();
                // The object returned by fromJsonString replaces the empty instance created just
                // before.
                result = result.fromJsonString(responseString);
                super.onPostExecute(result);
            } else {
                // Null still goes to the base class, so the receiver's failure handling runs.
                super.onPostExecute(result);
            }
        } else {
            super.onPostExecute(result);
        }
    }

    @Override
    protected InfoPageResponse doInBackground(com.lid.android.commons.auth.Params... params) {
            // There is no cancellation check before the request.
            return doTask(new InfoPageReader(), connection, new InfoPageResponse());
    }

    protected InfoPageResponse doTask(InfoPageReader reader, InfoPageConnection connection, InfoPageResponse response) {
        if (connection != null) {
            try {
                // The host and path are fixed, so every request goes to the same endpoint and
                // differs only in its params.
                connection.open(reader, "server.example", "GET", false);
                return connection.request("/user/api/infoPageById", response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        // This null is what makes onPostExecute try the cached file.
        return null;
    }


}
