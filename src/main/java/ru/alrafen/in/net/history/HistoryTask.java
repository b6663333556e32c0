/*
 * Background task that loads one page of history. The constructor builds a HistoryConnection from
 * the context, which must be a CommonActivity, and sets the sid, limit and offset parameters from
 * the given strings. doInBackground creates a fresh reader and response holder and runs doTask,
 * which opens the connection for GET and requests /user/api/history. The result, or null on
 * failure, goes to the LoadingTask superclass.
 */
package ru.alrafen.in.net.history;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

public class HistoryTask extends LoadingTask<HistoryResponse> implements
		NetConstants {
    
	public final HistoryReceiver receiver;

	public final int messageId;

	private final Context context;
	private final HistoryConnection connection;

	public HistoryTask(Context context, HistoryReceiver receiver,
			int messageId, String sid, String limit, String offset) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.connection = new HistoryConnection((CommonActivity) context);
		// All three values go to setParam, whose arguments are annotated NotNull, so callers must
		// pass non-null strings.
		this.connection.setParam("sid", sid);
		this.connection.setParam("limit", limit);
		this.connection.setParam("offset", offset);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(HistoryResponse result) {
		super.onPostExecute(result);
	}
    
	@Override
	protected HistoryResponse doInBackground(Params... params) {
		final HistoryReader reader = new HistoryReader();
	 	final HistoryResponse response = new HistoryResponse();

		return doTask(reader, connection, response);
	}
	
    protected HistoryResponse doTask(HistoryReader reader, HistoryConnection connection, 
    		HistoryResponse response) {
        HistoryResponse historyResponse = null;

        if (connection != null) {
            try {
                // Opening with the reader precedes request so the reader and GET method are in
                // place when the request is sent.
                connection.open(reader, "store.example", "GET", false);

                historyResponse = connection
                        .request("/user/api/history", response);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text and other exceptions their
                // own message; both are logged and historyResponse stays null.
                String message = context.getResources().getString(
                        R.string.network_error);
                setErrorMsg(message);
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
			}
        }
        return historyResponse;
    }

}
