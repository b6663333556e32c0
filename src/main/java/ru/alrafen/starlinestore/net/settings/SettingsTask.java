/*
 * Background task that sends the push setting. The constructor puts the stamp and the flag into a
 * new SettingsConnection. doInBackground hands doTask a new SettingsReader and an empty
 * SettingsResponse, and doTask opens the connection for GET on HOST and requests
 * SETTINGS_PUSH_PATH. The reply, or null after an error message is set, goes through LoadingTask
 * to SettingsReceiver.
 */
package ru.alrafen.starlinestore.net.settings;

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
 * Sends the push setting for favourite shops, "1" on or "0" off. The reply is the setting the
 * server keeps.
 */
public class SettingsTask extends LoadingTask<SettingsResponse> implements NetConstants {
    public final SettingsReceiver receiver;
    public final int messageId;
    private final SettingsConnection connection;
    private final Context context;

    public SettingsTask(Context context, SettingsReceiver receiver, int messageId, boolean push) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new SettingsConnection();
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("push", push ? "1" : "0");
    }

    @Override
    protected SettingsResponse doInBackground(Params... params) {
        // The empty response only supplies its runtime class as the reply type.
        return doTask(new SettingsReader(), connection, new SettingsResponse());
    }

    protected SettingsResponse doTask(SettingsReader reader, SettingsConnection connection, SettingsResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, HOST, GET, false);
                return connection.request(SETTINGS_PUSH_PATH, response);
            } catch (NetworkException e) {
                // A network failure gets the localized network_error text, while other exceptions
                // keep their own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e(TAG, e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e(TAG, e.getMessage());
            }
        }
        // Also reached when the connection is null, and then no error message is set.
        return null;
    }
}
