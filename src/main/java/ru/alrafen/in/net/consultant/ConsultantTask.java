/*
 * The constructor picks the mode. A non-null text selects the send path and adds name and text;
 * otherwise only the sid is sent. doInBackground opens the connection with a ConsultantReader and
 * requests that path. It returns the parsed conversation, or null with an error message set for
 * the LoadingTask base to report.
 */
package ru.alrafen.in.net.consultant;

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
 * Loads the conversation of one shop (CONSULTANT_PATH), or sends a message and gets the
 * conversation back (CONSULTANT_SEND_PATH, with name and text).
 */
public class ConsultantTask extends LoadingTask<ConsultantResponse> implements NetConstants {

    public final ConsultantReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ConsultantConnection connection;
    private final String path;

    public ConsultantTask(Context context, ConsultantReceiver receiver, int messageId, String sid) {
        // Passes null as the text, which selects the load path.
        this(context, receiver, messageId, sid, null, null);
    }

    public ConsultantTask(Context context, ConsultantReceiver receiver, int messageId, String sid, String name, String text) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // The context must be a CommonActivity for this cast.
        connection = new ConsultantConnection((CommonActivity) context);
        connection.setParam("sid", sid);
        // The mode depends on text alone, so a name given with a null text is ignored and the
        // conversation is only loaded.
        if (text != null) {
            // A null name is sent as an empty value, so the name param is always present on a
            // send.
            connection.setParam("name", name == null ? "" : name);
            connection.setParam("text", text);
            path = CONSULTANT_SEND_PATH;
        } else {
            path = CONSULTANT_PATH;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ConsultantResponse result) {
        super.onPostExecute(result);
    }

    @Override
    protected ConsultantResponse doInBackground(Params... params) {
        return doTask(new ConsultantReader(), connection, new ConsultantResponse());
    }

    protected ConsultantResponse doTask(ConsultantReader reader, ConsultantConnection connection, ConsultantResponse response) {
        if (connection != null) {
            try {
                // The connection is opened on each run, and the params set in the constructor go
                // out with the request.
                connection.open(reader, "shop.example", "GET", false);
                return connection.request(path, response);
            } catch (NetworkException e) {
                // A NetworkException, which includes a 304 wrapped by sendRequestWithCheck,
                // reports the generic network error text.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                // Any other exception, such as a parse error, reports its own message, which can
                // be null.
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        return null;
    }
}
