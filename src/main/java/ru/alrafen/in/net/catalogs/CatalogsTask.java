/*
 * Requests one page of catalogs for a scope on a background thread and keeps the last good copy of
 * each page in a file. The constructor sets scope, offset and limit. doInBackground may add
 * coordinates before a GET to the catalogs path, and it returns null with an error message on any
 * exception. onPostExecute writes successful responses to the cache, substitutes the cached page
 * when the request returned null, and then hands the result on through LoadingTask.
 */
package ru.alrafen.in.net.catalogs;

import android.content.Context;

import com.lid.android.commons.async.LoadingTask;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.country.Country;
import ru.alrafen.starlinestore.other.AlrafenModel;
import ru.alrafen.starlinestore.other.AlrafenUtils;

public class CatalogsTask extends LoadingTask<CatalogsResponse> implements NetConstants {

    public final CatalogsReceiver receiver;
    public final int messageId;
    private final Context context;
    private final CatalogsConnection connection;
    private boolean showMapNeeded;
    private final boolean showLoading;
    /**
     * Kept as strings to build the cache file name, which matches the scope and offset sent with
     * the request.
     */
    private String scope;
    private String offset;

    public CatalogsTask(final Context context, final CatalogsReceiver receiver, final int messageId,
                        int scope, int offset, int limit, boolean showMapNeeded, boolean showLoading) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.showMapNeeded = showMapNeeded;
        this.showLoading = showLoading;
        this.connection = new CatalogsConnection<>();
        this.scope = "" + scope;
        this.offset = "" + offset;
        connection.setParam("scope", "" + scope);
        connection.setParam("offset", "" + offset);
        connection.setParam("limit", "" + limit);
    }

    @Override
    protected void onPreExecute() {
        // Skipping the inherited step when showLoading is false lets paging loads run without
        // LoadingTask's pre-execute behaviour.
        if (showLoading) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(CatalogsResponse result) {
        // fall back to the cached copy when the request failed, otherwise refresh the cache
        if (result == null) {
            // For example, scope 1 and offset 0 give s1o0categories.json. AgregateCatalogsTask
            // uses the same naming, so both tasks read and write the same file for equal scope and
            // offset.
            String stringData = AlrafenUtils.readFromFile("s" + scope + "o" + offset + "categories.json", context);
            // Only non-empty cached text is parsed; otherwise null is passed on.
            if (!stringData.equals("")) {
                result = new CatalogsResponse();
                result = result.fromJsonString(stringData);
            }
        }
        else {
            // A fresh response replaces the cached page.
            AlrafenUtils.writeToFile(result.getJsonString(), "s" + scope + "o" + offset + "categories.json", context);
        }
        super.onPostExecute(result);
    }

    @Override
    protected CatalogsResponse doInBackground(final com.lid.android.commons.auth.Params... params) {
        return doTask(new CatalogsReader(), connection, new CatalogsResponse());
    }

    protected CatalogsResponse doTask(final CatalogsReader reader, final CatalogsConnection connection,
                                           final CatalogsResponse response) {
        if (connection != null) {
            try {
                // startCountryTask is invoked before getCountry; if getCountry returns null at
                // that moment, the request goes out without lat and lng.
                if (showMapNeeded) {
                    AlrafenModel.getInstance().startCountryTask();
                    Country country = AlrafenModel.getInstance().getCountry();
                    if (country != null) {
                        connection.setParam("lat", "" + AlrafenModel.getInstance().getLattitude());
                        connection.setParam("lng", "" + AlrafenModel.getInstance().getLongitude());
                    }
                }
                connection.open(reader, "shop.example", "GET", false);
                // Sends scope, offset and limit, plus any coordinates added above.
                return connection.request("/user/api/catalogs.json", response);
            } catch (NetworkException e) {
                // Network errors show the localized network_error text, while other exceptions
                // show their own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        return null;
    }
}
