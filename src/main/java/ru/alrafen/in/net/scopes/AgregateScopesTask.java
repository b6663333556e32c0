/*
 * Background loader for the scope tree of one owner. The constructor builds a single
 * AgregateScopesConnection and puts the owner parameter on it. doInBackground then runs doTask
 * with a fresh reader and an empty response, which opens the connection with GET on HOST and
 * requests AGREGATE_SCOPES_PATH. Any failure becomes an error message and a null result.
 */
package ru.alrafen.in.net.scopes;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Loads the scope tree of one owner.
 */
public class AgregateScopesTask extends LoadingTask<AgregateScopesResponse> implements NetConstants {

    public final AgregateScopesReceiver receiver;
    public final int messageId;
    private final Context context;
    private final AgregateScopesConnection connection;

    public AgregateScopesTask(final Context context, final AgregateScopesReceiver receiver, final int messageId,
                              String owner) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // Created once per task, so the owner param set next goes out on the one request this task
        // makes.
        this.connection = new AgregateScopesConnection<>();
        connection.setParam("owner", owner);
    }

    @Override
    protected AgregateScopesResponse doInBackground(final com.lid.android.commons.auth.Params... params) {
        return doTask(new AgregateScopesReader(), connection, new AgregateScopesResponse());
    }

    protected AgregateScopesResponse doTask(final AgregateScopesReader reader,
                                            final AgregateScopesConnection connection,
                                            final AgregateScopesResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, HOST, GET, false);
                return connection.request(AGREGATE_SCOPES_PATH, response);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text; any other exception
                // passes its own message, which may be null.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        // Reached when connection is null or the request threw; the caller gets null along with
        // any message set above.
        return null;
    }
}
