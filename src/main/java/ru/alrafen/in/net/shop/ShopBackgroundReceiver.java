/*
 * Receiver for a shop refresh run in the background. On success it gives the result to the owning
 * CommonActivity and writes it as Gson JSON to the per-shop file that ShopTask reads back when a
 * later request fails.
 */
package ru.alrafen.in.net.shop;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * Hands a fresh shop to the activity and caches it. Failures stay silent: the user already sees
 * a screen.
 */
public class ShopBackgroundReceiver<T extends ShopResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final Context context;

    public ShopBackgroundReceiver(@NotNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onSuccess(T result) {
        if (context instanceof CommonActivity) {
            CommonActivity activity = (CommonActivity) context;
            activity.setShopResponse(result);
            // The file name comes from the activity's sid, so it must equal the sid the task
            // loaded, or ShopTask will look in a different file.
            AlrafenUtils.writeToFile(new Gson().toJson(result), ShopTask.getCacheFileName(activity.getSid()), activity);
        }
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("alrafen", "onFailure (ShopBackgroundReceiver) " + msg);
    }
}
