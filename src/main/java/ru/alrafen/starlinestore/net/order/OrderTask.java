/*
 * Resends a past order. The caller first builds the JSON body with fillJsonItems from the history
 * order's lines and form fields, then executes the task. doTask opens an OrderConnection for POST
 * and passes it, with the body string, to the static post of the order package's OrderTask, which
 * parses into an OrderResponse. Any exception yields null with an error message set for the
 * superclass.
 */
package ru.alrafen.starlinestore.net.order;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.order.OrderConnection;
import ru.alrafen.in.net.order.OrderData;
import ru.alrafen.in.net.order.OrderReader;
import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Sends a past order again to its shop as a JSON body, with the same lines and field values.
 * fillJsonItems must run before the task executes.
 */
public class OrderTask extends LoadingTask<OrderResponse> implements NetConstants {

    private final OrderConnection connection;
    /**
     * Set only by fillJsonItems. If the task runs without that call, it is still null when handed
     * to post.
     */
    private String orderDataStr;
    private final Context context;

    /**
     * The receiver goes only to the superclass; unlike the other tasks, it is not kept in a field.
     */
    public OrderTask(Context context, OrderReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new OrderConnection();
    }

    /**
     * One item per order line with its quantity as the count; each field keeps its value text.
     */
    public void fillJsonItems(String sid, OrderHistoryResponse.OrderHistoryItem.Item[] items,
                              ArrayList<HistoryResponse.Order.Field> fields) {
        // The stamp is read from the model when the body is built, not when the task runs.
        OrderData orderData = new OrderData(sid, AlrafenModel.getInstance().stamp);

        // Arrays are sized to the inputs, so an order with no lines gives an empty items array
        // rather than null. For example, lines with quantities 3 and 1 become two items counted 3
        // and 1, in the same order.
        OrderData.Item[] jsonItems = new OrderData.Item[items.length];
        for (int i = 0; i < items.length; i++) {
            // OrderData.Item is an inner class, so each item is created through the orderData
            // instance it belongs to.
            jsonItems[i] = orderData.new Item();
            jsonItems[i].setCount(items[i].getQuantity());
            jsonItems[i].setUnit_id((int) items[i].getId());
        }
        orderData.setItems(jsonItems);

        OrderData.OrderField[] orderFields = new OrderData.OrderField[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            orderFields[i] = orderData.new OrderField();
            // Each field's id is taken as an int, and its value is the description text of the
            // field.
            orderFields[i].setId((int) fields.get(i).getId());
            orderFields[i].setValue(fields.get(i).getDescription());
        }
        orderData.setFields(orderFields);

        // Serialized once here, so later changes to the arrays or list have no effect on the body
        // that is sent.
        orderDataStr = orderData.getJsonString();
    }

    @Override
    protected OrderResponse doInBackground(Params... params) {
        // A new reader and an empty response are made per run; only the response's class is used.
        return doTask(new OrderReader(), connection, new OrderResponse());
    }

    /**
     * The connection is opened only to build the URI. The request itself goes through the order's
     * OrderTask.post.
     */
    protected OrderResponse doTask(OrderReader reader, OrderConnection connection, OrderResponse response) {
        try {
            if (connection != null) {
                connection.open(reader, "shop.example", POST, false);
                // response.getClass() tells post which type to build, and the response instance
                // itself is not filled. The parameters come from the connection that was just
                // opened.
                return ru.alrafen.in.net.order.OrderTask.post(connection, connection.getParams(), reader, ORDER_TEMPLATE_PATH, orderDataStr, response.getClass());
            }
        } catch (NetworkException e) {
            // Network failures get the localized network_error text. Any other exception passes on
            // its own message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e(TAG, e.getMessage());
        }
        return null;
    }
}
