/*
 * Background task that sends a customer's review of a past order. The caller builds the task with
 * a receiver, calls fillJson to turn the stamp, order id, comment and rating into a JSON string,
 * and then executes it. doInBackground hands a fresh reader, the connection and an empty
 * OrderHistoryResponse to doTask, which posts the string through OrderTask.post. Whatever doTask
 * returns, or null with an error message set, goes on through LoadingTask to OrderReviewReceiver.
 */
package ru.alrafen.starlinestore.net.order_review;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.alrafen.in.net.order.OrderTask;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Posts the review of one past order as a JSON body. fillJson must run before the task executes.
 */
public class OrderReviewTask extends LoadingTask<OrderHistoryResponse> implements NetConstants {
    public final OrderReviewReceiver receiver;
    public final int messageId;
    private final OrderReviewConnection connection;
    private final Context context;
    /**
     * Stays null until fillJson runs, and it is the whole request body.
     */
    private String reviewDataStr;

    public OrderReviewTask(Context context, OrderReviewReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new OrderReviewConnection();
    }

    /**
     * A null rating is left out of the body.
     */
    public void fillJson(String sysOrderId, String comment, String rating) {
        // LinkedHashMap keeps the keys in insertion order, so the JSON fields come out as stamp,
        // sys_order_id, review_comment, review_rating.
        Map<String, String> reviewData = new LinkedHashMap<String, String>();
        reviewData.put("stamp", AlrafenModel.getInstance().stamp);
        reviewData.put("sys_order_id", sysOrderId);
        reviewData.put("review_comment", comment);
        reviewData.put("review_rating", rating);
        reviewDataStr = new Gson().toJson(reviewData);
    }

    @Override
    protected OrderHistoryResponse doInBackground(Params... params) {
        // The empty response only supplies its runtime class as the reply type.
        return doTask(new OrderReviewReader(), connection, new OrderHistoryResponse());
    }

    /**
     * The connection is opened only to build the URI. The request itself goes through
     * OrderTask.post, as for an order.
     */
    protected OrderHistoryResponse doTask(OrderReviewReader reader, OrderReviewConnection connection, OrderHistoryResponse response) {
        try {
            if (connection != null) {
                connection.open(reader, HOST, POST, false);
                return OrderTask.post(connection, connection.getParams(), reader, REVIEW_ORDER_PATH, reviewDataStr, response.getClass());
            }
        } catch (NetworkException e) {
            // A network failure gets the localized network_error text; any other exception keeps
            // its own message, and both paths end in the null return.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }
}
