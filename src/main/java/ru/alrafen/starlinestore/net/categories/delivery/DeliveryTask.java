/*
 * Loads the category listing for delivery as a background task. The constructor fixes the stamp,
 * category and sort parameters. onPreExecute starts the fragment's loading animation, then
 * doInBackground adds coordinates and country and sends a GET to /user/api/delivery. onPostExecute
 * hands the outcome to the superclass. The single connection object collects parameters first in
 * the constructor and later in doTask, so doTask must run after construction. A null result means
 * failure, with the reason stored through setErrorMsg.
 */
package ru.alrafen.starlinestore.net.categories.delivery;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.Category;
import ru.alrafen.starlinestore.net.categories.ShopCategory;
import ru.alrafen.starlinestore.net.categories.ShopCategoryConnection;
import ru.alrafen.starlinestore.net.categories.ShopCategoryReader;
import ru.alrafen.starlinestore.net.categories.ShopCategoryReceiver;
import ru.alrafen.starlinestore.net.categories.ShopCategoryResponse;
import ru.alrafen.starlinestore.net.country.Country;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.ui.fragments.ShopCategoryFragment;

public class DeliveryTask extends LoadingTask<ShopCategoryResponse> implements NetConstants {
    public final ShopCategoryReceiver receiver;
    public final int messageId;
    private final ShopCategoryConnection connection;
    private final Context context;
    /**
     * Not final; kept only so onPreExecute can reach the fragment's loading view.
     */
    private ShopCategoryFragment fragment;

    public DeliveryTask(ShopCategoryFragment fragment, ShopCategoryReceiver receiver, int messageId, Category category, String sort) {
        // The activity from the fragment is passed weakly to the superclass and also kept strongly
        // in context for reading error strings.
        super(new WeakReference<Context>(fragment.getSherlockActivity()), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = fragment.getSherlockActivity();
        this.fragment = fragment;
        this.connection = new ShopCategoryConnection();
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        // The category id is turned into text by concatenation, so an id of 12 is sent as
        // main_scope=12.
        connection.setParam("main_scope", ""+category.getId());
        connection.setParam("sort", sort);
    }

    protected void onPreExecute() {
        // Runs before doInBackground, so the fragment must already provide a loading view when the
        // task is started.
        fragment.getWaitLoadingView().startLoadingAnimation();
    }

    @Override
    protected void onPostExecute(ShopCategoryResponse response) {
        // Both branches pass the same value to the superclass, whether the response is null or
        // not.
        if ((response == null))
            super.onPostExecute(response);
        else
            super.onPostExecute(response);
    }

    protected ShopCategoryResponse doInBackground(com.lid.android.commons.auth.Params... params) {
        return doTask(new ShopCategoryReader(), connection, new ShopCategoryResponse());
    }

    protected ShopCategoryResponse doTask(ShopCategoryReader reader, ShopCategoryConnection connection, ShopCategoryResponse response) {
        if (connection != null) {
            try {
                // Both model tasks are started before the country is read, so getCountry sees
                // whatever state they have set by that point.
                AlrafenModel.getInstance().startAddressTask();
                AlrafenModel.getInstance().startCountryTask();
                Country country = AlrafenModel.getInstance().getCountry();
                // Without a country no request is sent and the caller receives a response with an
                // empty catalog array instead of null.
                if (country != null)
                {
                    // Coordinates become strings by concatenation, so a value of 55.75 is sent as
                    // "55.75".
                    connection.setParam("lat", ""+AlrafenModel.getInstance().getLattitude());
                    connection.setParam("lng", ""+AlrafenModel.getInstance().getLongitude());
                    connection.setParam("country", country.getId());

                    connection.open(reader, "shop.example", "GET", false);
                    // The result replaces the passed-in response.
                    response = connection.request("/user/api/delivery", response);
                }
                else {

                    response.setCatalogs(new ShopCategory[0]);
                }
                return response;
            } catch (NetworkException e) {
                // Network failures get the localized network_error text, while other exceptions
                // keep their own message; both are logged and fall through to return null.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        // Reached when the connection is null or an exception was caught.
        return null;
    }

}
