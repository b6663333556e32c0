/*
 * Sends an order as a JSON POST. fillJsonItems or setOrderData must run first: fillJsonItems
 * builds an OrderData from the basket items and the shop template fields, adds payid or check for
 * card payment, stores the basket on the activity and keeps the Gson string. doInBackground then
 * posts that string to /user/api/cart_template_order through a DefaultHttpClient and parses a 200
 * answer into an OrderResponse. On any failure it returns null and sets an error message. The
 * static post repeats the same request steps for other tasks.
 */
package ru.alrafen.in.net.order;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.ResponseReader;
import com.lid.android.commons.net.ServerConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.alrafen.in.net.shop.ShopResponse.ShopInfo.OrderTemplateParam;
import ru.alrafen.in.other.BasketData;
import ru.alrafen.in.ui.BasketActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;

@SuppressWarnings("rawtypes")
public class OrderTask extends LoadingTask<OrderResponse> implements NetConstants {

    private final OrderConnection connection;
    /**
     * The JSON body that doTask sends; fillJsonItems or setOrderData sets it.
     */
    private String orderDataStr;
    /**
     * Set only by the BasketActivity constructor; fillJsonItems reads the transaction id from it
     * and stores the basket on it.
     */
    private BasketActivity activity;
    private Context context;

    public OrderTask(BasketActivity context, OrderReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context),
                receiver, messageId);
        activity = context;
        this.context = context;
        connection = new OrderConnection();
    }

    public OrderTask(Context context, OrderReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context),
                receiver, messageId);
        this.context = context;
        connection = new OrderConnection();
    }

    @Override
    protected void onPostExecute(OrderResponse result) {
        super.onPostExecute(result);
    }

    @Override
    protected OrderResponse doInBackground(Params... params) {
        return doTask(new OrderReader(), connection, new OrderResponse());
    }

    protected OrderResponse doTask(OrderReader reader, OrderConnection connection, OrderResponse orderResponse) {
        try {
            if(connection != null){

                // Opens the connection with the reader, the host and POST before its URI is built
                // from the path.
                connection.open(reader, "shop.example", "POST", false);
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(connection.getURI("/user/api/cart_template_order"));
				// The body is encoded using the charset name UTF8.
				StringEntity se = new StringEntity(orderDataStr, "UTF8");

				// sets the post request as the resulting string
				httpPost.setEntity(se);
                // Only logs the path together with the connection's parameters.
                AppLog.d("NET", connection.url(httpPost.getURI().getPath(), connection.getParams()));
                HttpResponse response = httpClient.execute(httpPost);
                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 becomes an IOException, which the generic catch below
                // turns into an error message holding the status and URL.
                if (status == HttpStatus.SC_OK) {
             		InputStream inputStream = response.getEntity().getContent();
                    return reader.read(inputStream, OrderResponse.class);

                } else {
                        throw new IOException("Incorrect status code " + status + " for url " + httpPost.getURI());
                }
            }

        } catch (NetworkException e) {
            // Network failures get a fixed localized message; other exceptions pass on their own
            // message, which may be null.
            setErrorMsg(context.getResources().getString(R.string.network_error));
            AppLog.e("alrafen", e.getMessage());
        } catch (Exception e) {
            setErrorMsg(e.getMessage());
            AppLog.e("alrafen", e.getMessage());
        }

        // Reached after any caught exception, or when there is no connection.
        return null;
    }

    /**
     * The POST of doTask for the other JSON-body tasks: sends body as UTF-8 to path through a
     * DefaultHttpClient and reads a 200 answer into type; any other status throws an IOException.
     */
    public static <T> T post(ServerConnection connection, Params params, ResponseReader<T> reader,
                             String path, String body, Type type) throws IOException, NetworkException, ResponseErrorException {
        HttpPost httpPost = new HttpPost(connection.getURI(path));
        httpPost.setEntity(new StringEntity(body, "UTF8"));
        AppLog.d("NET", connection.url(httpPost.getURI().getPath(), params));
        HttpResponse response = new DefaultHttpClient().execute(httpPost);
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            throw new IOException("Incorrect status code " + status + " for url " + httpPost.getURI());
        }
        return reader.read(response.getEntity().getContent(), type);
    }

    /**
     * Builds the order body. Each basket good gives its count, and its good id parsed as an int
     * unit id; a non-numeric id throws NumberFormatException. Each template entry gives a field
     * whose id is the map key. The value is the name when the entry is an OrderTemplateParam, and
     * the raw value otherwise. Fields follow the map's key iteration order.
     */
    public void fillJsonItems(String id, Map<Integer, Object> shopTemplateParams,
                              BasketData basketData, String stamp, String sid) {
        Gson gson = new Gson();

        OrderData orderData = new OrderData(sid, stamp);

        // One Item per basket good, in basket order; index i of jsonItems matches index i of
        // getGoodItems.
        OrderData.Item[] jsonItems = new OrderData.Item[basketData.getGoodItems().size()];

        for (int i = 0; i < basketData.getGoodItems().size(); i++) {
            jsonItems[i] = orderData.new Item();
            jsonItems[i].setCount(basketData.getGoodItems().get(i).getCount());
            jsonItems[i].setUnit_id(Integer.parseInt(basketData.getGoodItems().get(i).getGoodId()));
        }

        orderData.setItems(jsonItems);
        OrderData.OrderField[] orderFieldItems = new OrderData.OrderField[shopTemplateParams.size()];


        // A separate counter is needed because the map is walked by key, not by index.
        int i = 0;
        for (Integer key : shopTemplateParams.keySet()) {
            OrderData.OrderField orderField = orderData.new OrderField();
            orderField.setId(key);

            if (shopTemplateParams.get(key) instanceof OrderTemplateParam) {
                OrderTemplateParam orderTemplateParam = (OrderTemplateParam) shopTemplateParams.get(key);
                orderField.setValue(orderTemplateParam.getName());
            } else {
                orderField.setValue(shopTemplateParams.get(key));
            }

            orderFieldItems[i] = orderField;
            i++;
        }
        
    	// For card payment: a transaction id other than "-1" is sent as payid, "-1" sends neither
    	// value, and a missing transaction id sends check = 1. For example, id "abc" gives payid
    	// abc, and null gives check 1.
    	if(isCardPayment(shopTemplateParams)){
	    	if(activity.getTransactionId() != null){
	    		
	    		if(!"-1".equals(activity.getTransactionId())){
	    			orderData.setPayid(activity.getTransactionId());
	    		}
	    	}else{
	    		orderData.setCheck(1);
	    	}
    	}

        orderData.setFields(orderFieldItems);

        // Stored so OrderReceiver can save this basket once the order succeeds.
        activity.setCurrentBasketData(basketData);

        orderDataStr = gson.toJson(orderData);
    }

    public void setOrderData(String orderDataStr) {
        this.orderDataStr = orderDataStr;
    }
    
	/**
	 * Returns true as soon as any OrderTemplateParam value has type cc_purchase; plain values are
	 * skipped, and an empty map gives false.
	 */
	public static boolean isCardPayment(Map<Integer, Object> shopTemplateParams) {
		for (Integer key : shopTemplateParams.keySet()) {
            if (shopTemplateParams.get(key) instanceof OrderTemplateParam) {
                OrderTemplateParam orderTemplateParam = (OrderTemplateParam) shopTemplateParams.get(key);
				if ("cc_purchase".equals(orderTemplateParam
						.getType())) {
					return true;
				}
            } 
        }
		return false;
	}
    public String getOrderData() {
        return orderDataStr;
    }

}
