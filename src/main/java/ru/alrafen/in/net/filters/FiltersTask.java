/*
 * Background task that fetches filter data for one catalog. The constructor builds a
 * FiltersConnection, which adds the model stamp, and sets the catalog parameter. doInBackground
 * creates a fresh reader and response holder and passes them to doTask, which opens the connection
 * for GET and requests /user/api/filters. The result, or null after a failure, is handed to the
 * LoadingTask superclass.
 */
package ru.alrafen.in.net.filters;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.MainActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class FiltersTask extends LoadingTask<FiltersResponse> implements
		NetConstants {
    
	public final FiltersReceiver receiver;
	public final int messageId;

	private final Context context;
	private final FiltersConnection connection;
	
	public FiltersTask(Context context, FiltersReceiver receiver,
			int messageId, String catalog) {
		super(new WeakReference<>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		// The context must be a MainActivity because of this cast.
		this.connection = new FiltersConnection((MainActivity) context);
		this.connection.setParam("catalog", catalog);
	}

    @Override
	protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
	protected void onPostExecute(FiltersResponse result) {
        super.onPostExecute(result);
    }
    
	@Override
	protected FiltersResponse doInBackground(Params... params) {
		final FiltersReader reader = new FiltersReader();
	 	final FiltersResponse response = new FiltersResponse();

		return doTask(reader, connection, response);
	}
	
    protected FiltersResponse doTask(FiltersReader reader, FiltersConnection connection, 
    		FiltersResponse response) {
        FiltersResponse filtersResponse = null;

        if (connection != null) {
            try {
                // Opening with the reader comes before request, so the reader and GET method are
                // set when the request is sent.
                connection.open(reader, "store.example", "GET", false);

                filtersResponse = connection.request("/user/api/filters", response);
            } catch (NetworkException e) {
                // A NetworkException yields the localized network_error text and any other
                // exception yields its own message; both are logged and leave filtersResponse
                // null.
                String message = context.getResources().getString(
                        R.string.network_error);
                setErrorMsg(message);
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
			}
        }
        return filtersResponse;
    }

}
