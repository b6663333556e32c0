/*
 * Loads the about page in the background and keeps a local copy as a fallback. onPreExecute starts
 * the fragment's loading animation, doInBackground runs a GET for ABOUT_PATH on HOST, and
 * onPostExecute stores a fresh response in ABOUT_JSON_FILE or, when the load returned null,
 * rebuilds the response from that file before passing it to the parent task.
 */
package ru.alrafen.starlinestore.net.about;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.other.AlrafenUtils;
import ru.alrafen.starlinestore.ui.fragments.AboutFragment;

public class AboutTask extends LoadingTask<AboutResponse> implements NetConstants {
    public final AboutReceiver receiver;
    private final Context context;
    public final int messageId;
    private Catalog catalog;
    private AboutFragment fragment;
    private final AboutConnection connection;

    public AboutTask(Context context, AboutFragment fragment, AboutReceiver receiver, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.fragment = fragment;
        connection = new AboutConnection();
    }

    @Override
    protected void onPreExecute() {
        fragment.getWaitLoadingView().startLoadingAnimation();
    }

    @Override
    protected void onPostExecute(AboutResponse aboutResponse) {
        if (aboutResponse == null) {
            String json = AlrafenUtils.readFromFile(ABOUT_JSON_FILE, context);
            // When the file read returns no text, the response stays null and the parent receives
            // null.
            if (!json.equals("")) {
                aboutResponse = new AboutResponse().fromJsonString(json);
            }
        } else {
            // Every successful load overwrites the cached copy, so the fallback always holds the
            // last response received.
            AlrafenUtils.writeToFile(aboutResponse.getJsonString(), ABOUT_JSON_FILE, context);
        }

        super.onPostExecute(aboutResponse);
    }

    @Override
    protected AboutResponse doInBackground(Params... params) {

        return doTask(new AboutReader(), connection, new AboutResponse());
    }


    /**
     * Returns null after any failure: a NetworkException sets the localized network error message,
     * and any other exception sets its own message. The error text is left for the parent task to
     * report.
     */
    protected AboutResponse doTask(AboutReader reader, AboutConnection connection, AboutResponse response) {
        try {
            if (connection != null) {
                // The false flag requests a plain connection without SSL.
                connection.open(reader, HOST, GET, false);
                return connection.request(ABOUT_PATH, response);
            }
        }
        catch (NetworkException e) {
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e(TAG, e.getMessage());
        }
        catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }
}
