/*
 * Loads the country list in the background. Each task creates one CountryConnection and parses the
 * reply with a fresh CountryReader, then passes the result to the base loading task, which
 * delivers it to the receiver. A failure becomes an error message and a null result.
 */
package ru.alrafen.starlinestore.net.country;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class CountryTask extends LoadingTask<CountryResponse> implements NetConstants {

    public final CountryReceiver receiver;
    public final int messageId;
    private final CountryConnection connection;
    private final Context context;

    public CountryTask(Context context, CountryReceiver receiver, int messageId) {

        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new CountryConnection();

    }

    /**
     * Left empty, so the base pre-execute step does not run for this task.
     */
    @Override
    protected void onPreExecute() {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.lid.android.commons.async.LoadingTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(CountryResponse result) {
        // Both branches pass the same result on; a null result is how a failure reaches the base
        // class.
        if (result == null) {
            super.onPostExecute(result);

        } else {
            super.onPostExecute(result);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.lid.android.commons.async.LoadingTask#doInBackground(com.lid.android.commons.auth .Params[])
     */
    @Override
    protected CountryResponse doInBackground(com.lid.android.commons.auth.Params... params) {

        return doTask(new CountryReader(), connection, new CountryResponse());
    }

    protected CountryResponse doTask(CountryReader reader, CountryConnection connection,
                                     CountryResponse response) {
        // The connection must be opened with the reader and host before request is called, and any
        // failure leads to the null at the end. A network failure sets the localized network_error
        // string as the message; any other exception sets its own message.
        if (connection != null) {
            try {
                connection.open(reader, "api.shop.example", "GET", false);
                return connection.request("/user/api/countries", response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());

            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        return null;
    }

}
