/*
 * Result receiver for InitTask. On success it stores the whole response in the AlrafenModel
 * singleton. Failures are left to CommonResultReceiver's default handling, because onFailure is
 * not overridden.
 */
package ru.alrafen.starlinestore.net.init;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenModel;

/**
 * Hands the new stamp to the model, so that the requests made from now on send it.
 */
public class InitReceiver<T extends InitResponse> extends CommonResultReceiver<T> implements NetConstants {

    public InitReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (InitReceiver)");
        // The full response object is kept, not only the stamp. Its class is T, so a subclass of
        // InitResponse is stored as it is.
        AlrafenModel.getInstance().setInitResponse(response);
    }
}
