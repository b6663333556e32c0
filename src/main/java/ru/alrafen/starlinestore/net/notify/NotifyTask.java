/*
 * Background task for fetching notifications. The constructor loads the stamp through AlrafenModel
 * and fixes it as the request's stamp parameter. doInBackground then runs a GET to NOTIFY_PATH on
 * HOST through NotifyConnection. Errors return null with a message set, and NotifyReceiver only
 * logs them.
 */
package ru.alrafen.starlinestore.net.notify;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Fetches the notifications waiting for this user. It runs from the alarm, so there may be no
 * activity in the process: the stamp is read here if nothing has read it yet.
 */
public class NotifyTask extends LoadingTask<NotifyResponse> implements NetConstants {
    public final NotifyReceiver receiver;
    public final int messageId;
    private final NotifyConnection connection;
    private final Context context;

    public NotifyTask(Context context, NotifyReceiver receiver, int messageId) {
        // The superclass keeps the context behind a WeakReference.
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // Must run before the next line, so that AlrafenModel.stamp is loaded before it is copied
        // into the request. The application context is passed in, not the caller's own context.
        AlrafenModel.getInstance().initStamp(context.getApplicationContext());
        connection = new NotifyConnection();
        // The value is copied once here, so a stamp set in the model after construction does not
        // reach this task.
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
    }

    /**
     * Left empty: a broadcast receiver shows no progress dialog.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected NotifyResponse doInBackground(Params... params) {
        // Asked with the same stamp, possibly none, as the favourites were stored with.
        return doTask(new NotifyReader(), connection, new NotifyResponse());
    }

    protected NotifyResponse doTask(NotifyReader reader, NotifyConnection connection, NotifyResponse response) {
        // The constructor always sets the connection; a null one passed to this protected method
        // yields null with no error message set.
        if (connection != null) {
            try {
                // open has to precede request, because it gives the connection the reader used to
                // parse the reply.
                connection.open(reader, HOST, GET, false);
                return connection.request(NOTIFY_PATH, response);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text. Any other exception
                // passes on its own message, which may be null.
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
