/*
 * Runs a delivery search in the background. A constructor sets the search term and sort, and
 * optionally a scope. doInBackground then adds the user's coordinates and country and sends a GET
 * to /user/api/search_delivery, parsed by ShopSearchCategoryReader. When no country is known the
 * request is skipped and an empty result is returned. A caught failure yields null with an error
 * message set for the superclass to report.
 */
package ru.alrafen.starlinestore.net.categories.delivery;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategory;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryConnection;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryReader;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryReceiver;
import ru.alrafen.starlinestore.net.categories.ShopSearchCategoryResponse;
import ru.alrafen.starlinestore.net.country.Country;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class SearchDeliveryTask extends LoadingTask<ShopSearchCategoryResponse> implements NetConstants {
    public final ShopSearchCategoryReceiver receiver;
    public final int messageId;
    private final ShopSearchCategoryConnection connection;
    private final Context context;

    /**
     * Without a scope, the query carries only stamp, term and sort until doTask adds lat, lng and
     * country.
     */
    public SearchDeliveryTask(Context context, ShopSearchCategoryReceiver receiver, int messageId, String searchText, String sort) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new ShopSearchCategoryConnection();
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("term", searchText);
        connection.setParam("sort", sort);
    }

    /**
     * Same as the shorter constructor, plus a scope parameter sent with the query.
     */
    public SearchDeliveryTask(Context context, ShopSearchCategoryReceiver receiver, int messageId, String searchText, String sort, String scope) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new ShopSearchCategoryConnection();
        connection.setParam("stamp", AlrafenModel.getInstance().stamp);
        connection.setParam("term", searchText);
        connection.setParam("sort", sort);
        connection.setParam("scope", scope);
    }

    /**
     * Left empty, so no loading animation is started before the search runs.
     */
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(ShopSearchCategoryResponse response) {
        // The null check changes nothing; the superclass receives the response either way.
        if ((response == null))
            super.onPostExecute(response);
        else
            super.onPostExecute(response);
    }

    protected ShopSearchCategoryResponse doInBackground(com.lid.android.commons.auth.Params... params) {
        // A new reader and empty response are made for each run, and doTask may hand back a
        // different response object from the request.
        return doTask(new ShopSearchCategoryReader(), connection, new ShopSearchCategoryResponse());
    }

    protected ShopSearchCategoryResponse doTask(ShopSearchCategoryReader reader, ShopSearchCategoryConnection connection, ShopSearchCategoryResponse response) {
        if (connection != null) {
            try {
                // The address and country tasks are started first so that a country may be
                // available for the check below.
                AlrafenModel.getInstance().startAddressTask();
                AlrafenModel.getInstance().startCountryTask();
                Country country = AlrafenModel.getInstance().getCountry();
                // A missing country is not an error: the search returns an empty
                // ShopSearchCategory array and no network call is made.
                if (country != null)
                {
                    connection.setParam("lat", ""+AlrafenModel.getInstance().getLattitude());
                    connection.setParam("lng", ""+AlrafenModel.getInstance().getLongitude());
                    connection.setParam("country", country.getId());

                    connection.open(reader, "shop.example", "GET", false);
                    // The object returned by request replaces the empty one passed in, and it is
                    // what the caller receives.
                    response = connection.request("/user/api/search_delivery", response);
                }
                else {

                    response.setCatalogs(new ShopSearchCategory[0]);
                }
                return response;
            } catch (NetworkException e) {
                // A NetworkException maps to the localized network_error string; any other
                // exception keeps its own message. Both are logged under "shopapp".
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        // A null return marks failure, either a null connection or a caught exception.
        return null;
    }

}
