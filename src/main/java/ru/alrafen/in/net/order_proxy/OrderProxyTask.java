/*
 * Sends an order to the shop's proxy in the background. The order JSON is either built by
 * fillJsonItems from the basket and template values or given ready-made through setOrderData, and
 * it is stored in orderDataStr. doInBackground then opens an OrderProxyConnection for POST and
 * hands the connection, its parameters, the reader and that string to OrderTask.post. Failures
 * become an error message and a null result, and a network failure uses the localized
 * network_error string.
 */
package ru.alrafen.in.net.order_proxy;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.Map;

import ru.alrafen.in.net.order.OrderData;
import ru.alrafen.in.net.order.OrderTask;
import ru.alrafen.in.net.shop.ShopResponse.ShopInfo.OrderTemplateParam;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Posts the order to the shop's proxy as a JSON body, in the same form as OrderTask. fillJsonItems
 * or setOrderData must run before the task executes.
 */
@SuppressWarnings("rawtypes")
public class OrderProxyTask extends LoadingTask<OrderProxyResponse> implements NetConstants {

    private final OrderProxyConnection connection;
    /**
     * Null until fillJsonItems or setOrderData runs; doTask sends whatever this holds as the body.
     */
    private String orderDataStr;
    private Context context;

    public OrderProxyTask(Context context, OrderProxyReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new OrderProxyConnection();
    }

    @Override
    protected OrderProxyResponse doInBackground(Params... params) {
        return doTask(new OrderProxyReader(), connection, new OrderProxyResponse());
    }

    /**
     * The connection is opened only to build the URI; the request goes through OrderTask.post.
     */
    protected OrderProxyResponse doTask(OrderProxyReader reader, OrderProxyConnection connection, OrderProxyResponse response) {
        try {
            if (connection != null) {
                connection.open(reader, "shop.example", POST, false);
                return OrderTask.post(connection, connection.getParams(), reader, ORDER_PROXY_PATH, orderDataStr, response.getClass());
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
     * Builds the order JSON from the basket and the template values: the goods with their counts
     * and each template value (the name of a chosen option).
     */
    public void fillJsonItems(String id, Map<Integer, Object> shopTemplateParams,
                              BasketData basketData, String stamp, String sid) {
        OrderData orderData = new OrderData(sid, stamp);

        // One entry per basket good, in basket order. For example, goods with ids "15" and "22"
        // and counts 3 and 1 become the items {count 3, unit_id 15} and {count 1, unit_id 22}. A
        // good id that is not a decimal integer makes parseInt throw NumberFormatException, and
        // then no JSON is stored.
        OrderData.Item[] jsonItems = new OrderData.Item[basketData.getGoodItems().size()];
        for (int i = 0; i < basketData.getGoodItems().size(); i++) {
            jsonItems[i] = orderData.new Item();
            jsonItems[i].setCount(basketData.getGoodItems().get(i).getCount());
            jsonItems[i].setUnit_id(Integer.parseInt(basketData.getGoodItems().get(i).getGoodId()));
        }
        orderData.setItems(jsonItems);

        // Fields follow the map's key iteration order. An OrderTemplateParam value is replaced by
        // its name, and any other value is stored as it is. For example, {4: an option named
        // Courier, 7: "blue"} gives the fields (4, "Courier") and (7, "blue").
        OrderData.OrderField[] orderFieldItems = new OrderData.OrderField[shopTemplateParams.size()];
        // A separate counter is needed because keySet has no index.
        int i = 0;
        for (Integer key : shopTemplateParams.keySet()) {
            OrderData.OrderField orderField = orderData.new OrderField();
            orderField.setId(key);
            if (shopTemplateParams.get(key) instanceof OrderTemplateParam) {
                orderField.setValue(((OrderTemplateParam) shopTemplateParams.get(key)).getName());
            } else {
                orderField.setValue(shopTemplateParams.get(key));
            }
            orderFieldItems[i] = orderField;
            i++;
        }
        orderData.setFields(orderFieldItems);

        // The string is built only here, so later basket changes are not seen until fillJsonItems
        // runs again.
        orderDataStr = new Gson().toJson(orderData);
    }

    public void setOrderData(String orderDataStr) {
        this.orderDataStr = orderDataStr;
    }

    public String getOrderData() {
        return orderDataStr;
    }
}
