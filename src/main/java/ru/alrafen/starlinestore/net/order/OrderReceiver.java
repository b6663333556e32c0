/*
 * Result receiver for the order task. On success it shows the shop's success text in a simple
 * dialog whose only button is OK. Failures are left to CommonResultReceiver's default handling.
 */
package ru.alrafen.starlinestore.net.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.order.OrderResponse;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * Shows the shop's answer to a repeated order.
 */
public class OrderReceiver<T extends OrderResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Kept strongly, because the dialog is built on this context and it must be an Activity's
     * context to show.
     */
    private final Context context;

    public OrderReceiver(@NotNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (OrderReceiver)");
        // A finishing activity can no longer host a new dialog, so the answer is dropped. A
        // context that is not an Activity skips this check, and the dialog is built on it
        // directly.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The null listener means OK only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(response.getSuccess())
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }
}
