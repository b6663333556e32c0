/*
 * Runs the init request off the UI thread. doInBackground builds a new reader and an empty
 * response, and doTask opens a GET connection to HOST and requests INIT_PATH. onPostExecute saves
 * a successful result to INIT_JSON_FILE before the superclass handles it. Any failure returns null
 * with an error message set, so nothing is written and the previous file stays as it was.
 */
package ru.alrafen.starlinestore.net.init;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Asks the server for a new user's stamp, with no dialog. The answer is kept in INIT_JSON_FILE,
 * where AlrafenModel.initStamp finds it on the next start.
 */
public class InitTask extends LoadingTask<InitResponse> implements NetConstants {
    public final InitReceiver receiver;
    private final Context context;
    private final InitConnection connection;

    public InitTask(Context context, InitReceiver receiver) {
        // The message id is 0 here, unlike the other tasks, which take one from their caller.
        super(new WeakReference<>(context), receiver, 0);
        this.receiver = receiver;
        this.context = context;
        connection = new InitConnection();
    }

    @Override
    protected void onPostExecute(InitResponse initResponse) {
        // A null result, from any exception, or one with an error text skips the write. The
        // superclass still receives it either way.
        if (initResponse != null && initResponse.isSuccess()) {
            // The file is written before super.onPostExecute, so it already holds the new stamp
            // when the superclass's handling runs.
            AlrafenUtils.writeToFile(initResponse.getJsonString(), INIT_JSON_FILE, context);
        }
        super.onPostExecute(initResponse);
    }

    @Override
    protected InitResponse doInBackground(Params... params) {
        // A new reader and an empty response are made per run. Only the response's class is used
        // by the request.
        return doTask(new InitReader(), connection, new InitResponse());
    }

    /**
     * Returns null on any exception, with the error text set first.
     */
    protected InitResponse doTask(InitReader reader, InitConnection connection, InitResponse response) {
        try {
            // open must come first: it gives the connection the reader that will parse the body,
            // and request relies on it.
            connection.open(reader, HOST, GET, false);
            return connection.request(INIT_PATH, response);
        } catch (NetworkException e) {
            // Network failures get a localized message from resources. All other exceptions fall
            // to the next catch and pass on their own message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }
}
