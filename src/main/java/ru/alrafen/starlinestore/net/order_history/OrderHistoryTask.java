/*
 * Loads the user's past orders. The constructor fixes the model's stamp as the request's
 * parameter. onPreExecute starts the fragment's loading animation, and doTask runs a GET to
 * ORDER_HISTORY_PATH on HOST through OrderHistoryConnection. Errors return null with a message
 * set, and OrderHistoryReceiver stops the animation in both outcomes.
 */
package ru.alrafen.starlinestore.net.order_history;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.OrderHistoryFragment;

/**
 * Loads the user's past orders of all shops. setFragment must be called before execute.
 */
public class OrderHistoryTask extends LoadingTask<OrderHistoryResponse> implements NetConstants {
    public final OrderHistoryReceiver receiver;
    public final int messageId;
    private final OrderHistoryConnection connection;
    private final Context context;
    /**
     * onPreExecute uses this without a null check, so it must be set before execute.
     */
    private OrderHistoryFragment fragment;

    public OrderHistoryTask(Context context, OrderHistoryReceiver receiver, int messageId) {
        // The superclass keeps the context behind a WeakReference.
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new OrderHistoryConnection();
        // The stamp is copied at construction, so build the task only after the model has loaded
        // it. A stamp set later is not sent.
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
    }

    public void setFragment(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // Paired with OrderHistoryReceiver, which stops this animation on success and on failure.
        fragment.getWaitLoadingView().startLoadingAnimation();
    }

    @Override
    protected OrderHistoryResponse doInBackground(Params... params) {
        // A new reader and an empty response are made per run; only the response's class is used.
        return doTask(new OrderHistoryReader(), connection, new OrderHistoryResponse());
    }

    protected OrderHistoryResponse doTask(OrderHistoryReader reader, OrderHistoryConnection connection, OrderHistoryResponse response) {
        // The constructor always sets the connection. A null one passed to this protected method
        // gives null with no error message.
        if (connection != null) {
            try {
                // open must come before request, since it gives the connection the reader for the
                // reply.
                connection.open(reader, HOST, GET, false);
                return connection.request(ORDER_HISTORY_PATH, response);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text. Other exceptions pass on
                // their own message, which may be null.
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
