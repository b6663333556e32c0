/*
 * Background loader for one shop by sid. The constructor builds a ShopConnection on the calling
 * CommonActivity and adds the sid. doInBackground runs doTask with a new ShopReader and an empty
 * response, which issues a GET for SHOP_PATH and returns null on any exception after recording an
 * error message. onPostExecute then swaps a null result for the JSON cached under
 * getCacheFileName(sid) before passing it on.
 */
package ru.alrafen.in.net.shop;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.auth.Params;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Loads the shop by its sid. When the request fails, the copy cached by ShopBackgroundReceiver
 * is passed on instead.
 */
public class ShopTask extends LoadingTask<ShopResponse> implements NetConstants {

    public final CommonResultReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ShopConnection connection;
    /**
     * Kept for the cache lookup in onPostExecute, which must use the same sid as the request.
     */
    private final String sid;

    public ShopTask(Context context, CommonResultReceiver receiver, int messageId, String sid) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.sid = sid;
        // The context must be a CommonActivity for this cast.
        connection = new ShopConnection((CommonActivity) context);
        connection.setParam("sid", sid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ShopResponse result) {
        // fall back to the cached copy when the request failed
        if (result == null) {
            String json = AlrafenUtils.readFromFile(getCacheFileName(sid), context);
            // An empty string is taken as no cached copy, and null then goes on unchanged.
            if (!"".equals(json)) {
                // Parsed with a plain Gson, the same way ShopBackgroundReceiver wrote it.
                result = new Gson().fromJson(json, ShopResponse.class);
            }
        }
        // Runs after the fallback, so the receiver gets cached data instead of null whenever a
        // cache exists.
        super.onPostExecute(result);
    }

    @Override
    protected ShopResponse doInBackground(Params... params) {
        return doTask(new ShopReader(), connection, new ShopResponse());
    }

    protected ShopResponse doTask(ShopReader reader, ShopConnection connection, ShopResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, "shop.example", "GET", false);
                return connection.request(SHOP_PATH, response);
            } catch (NetworkException e) {
                // NetworkException is caught before the general Exception clause, which takes
                // every other failure.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("alrafen", e.getMessage());
            }
        }
        return null;
    }

    /**
     * One cache file per shop: shop.json_<sid>.
     */
    public static String getCacheFileName(String sid) {
        // A null sid still builds a name, ending in _null.
        return SHOP_JSON_FILE + "_" + sid;
    }
}
