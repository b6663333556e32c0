/*
 * Background task for the payment confirmation. The caller creates it with an OrderUpdateReceiver,
 * fills the body through fillJsonItems, then executes it. doInBackground gives doTask a new
 * OrderUpdateReader, the connection made in the constructor and an empty OrderUpdateResponse.
 * doTask opens the connection for a POST and sends the body string to ORDER_UPDATE_PATH through
 * OrderTask.post, whose typed reply LoadingTask then delivers to the receiver.
 */
package ru.alrafen.starlinestore.net.order_update;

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
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Tells the shop that an order was paid: posts the order id and the card transaction id as a JSON
 * body. fillJsonItems must run before the task executes.
 */
@SuppressWarnings("rawtypes")
public class OrderUpdateTask extends LoadingTask<OrderUpdateResponse> implements NetConstants {

    public final OrderUpdateReceiver receiver;
    public final int messageId;
    private final OrderUpdateConnection connection;
    private final Context context;
    /**
     * Null until fillJsonItems runs, and doTask posts it as is.
     */
    private String orderDataStr;

    public OrderUpdateTask(Context context, OrderUpdateReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new OrderUpdateConnection();
    }

    @Override
    protected OrderUpdateResponse doInBackground(Params... params) {
        // Only the runtime class of the empty response is used, as the reply type.
        return doTask(new OrderUpdateReader(), connection, new OrderUpdateResponse());
    }

    /**
     * Returns null on any exception; a NetworkException gets the localized network_error message,
     * other exceptions keep their own message.
     */
    protected OrderUpdateResponse doTask(OrderUpdateReader reader, OrderUpdateConnection connection, OrderUpdateResponse response) {
        try {
            // The connection field is final and set in the constructor, so this branch is always
            // taken when doTask is called from doInBackground.
            if (connection != null) {
                connection.open(reader, "shop.example", POST, false);
                return OrderTask.post(connection, connection.getParams(), reader, ORDER_UPDATE_PATH, orderDataStr, response.getClass());
            }
        } catch (NetworkException e) {
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Body: {"sid", "stamp", "order_id", "payid"}; payid is the card transaction id, under the
     * name the order body uses for it.
     */
    public void fillJsonItems(String sid, String orderId, String transactionId) {
        // Gson leaves out a null value, so a null transaction id drops the payid key from the
        // body.
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("sid", sid);
        data.put("stamp", AlrafenModel.getInstance().stamp);
        data.put("order_id", orderId);
        data.put("payid", transactionId);
        // Calling fillJsonItems again replaces the whole body.
        orderDataStr = new Gson().toJson(data);
    }
}
