/*
 * Receives the result of the country load and stores it in the shared app model. A success saves
 * the response, while a failure sets the stored countries to null before the base failure handling
 * runs.
 */
package ru.alrafen.starlinestore.net.country;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;

public class CountryReceiver<T extends CountryResponse> extends CommonResultReceiver<T> implements NetConstants {
    public CountryReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("alrafen", "onSuccess (PopularReceiver)");
        AlrafenModel.getInstance().setCountriesResponse(response);
    }

    @Override
    public void onFailure(String result) {
        AppLog.d("alrafen", "onFailure (PopularReceiver)");
        AlrafenModel.getInstance().setCountriesResponse(null);
        super.onFailure(result);
    }

}
