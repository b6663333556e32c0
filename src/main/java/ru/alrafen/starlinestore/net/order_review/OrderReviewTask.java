package ru.alrafen.starlinestore.net.order_review;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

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
        Map<String, String> reviewData = new LinkedHashMap<String, String>();
        reviewData.put("stamp", AlrafenModel.getInstance().stamp);
        reviewData.put("sys_order_id", sysOrderId);
        reviewData.put("review_comment", comment);
        reviewData.put("review_rating", rating);
        reviewDataStr = new Gson().toJson(reviewData);
    }

    @Override
    protected OrderHistoryResponse doInBackground(Params... params) {
        return doTask(new OrderReviewReader(), connection, new OrderHistoryResponse());
    }

    /**
     * The connection is opened only to build the URI. The request itself goes through a separate
     * DefaultHttpClient, as for an order.
     */
    protected OrderHistoryResponse doTask(OrderReviewReader reader, OrderReviewConnection connection, OrderHistoryResponse response) {
        try {
            if (connection != null) {
                connection.open(reader, HOST, POST, false);
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(connection.getURI(REVIEW_ORDER_PATH));
                httpPost.setEntity(new StringEntity(reviewDataStr, "UTF8"));
                AppLog.d("NET", connection.url(httpPost.getURI().getPath(), connection.getParams()));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    return reader.read(inputStream, response.getClass());
                } else {
                    throw new IOException("Incorrect status code " + status + " for url " + httpPost.getURI());
                }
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
}
