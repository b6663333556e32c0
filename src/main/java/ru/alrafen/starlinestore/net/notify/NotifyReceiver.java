/*
 * Receives NotifyTask's result and forwards it to NotifyBroadcastReceiver. On success, every
 * Notify in the reply becomes one call to sendNotification, in array order. On failure, only a
 * debug line is logged.
 */
package ru.alrafen.starlinestore.net.notify;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.NotifyBroadcastReceiver;

/**
 * Shows one system notification per fetched item. A failure is only logged: the alarm tries
 * again later, and a toast every few minutes would disturb the user.
 */
public class NotifyReceiver<T extends NotifyResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Shows the notifications; the receiver holds it for its whole life.
     */
    private final NotifyBroadcastReceiver broadcastReceiver;

    public NotifyReceiver(@NotNull Context context, NotifyBroadcastReceiver broadcastReceiver) {
        super(context);
        this.broadcastReceiver = broadcastReceiver;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (NotifyReceiver)");
        // getNotifies never returns null, so a reply without notifies runs the loop zero times and
        // shows nothing.
        for (NotifyResponse.Notify notify : response.getNotifies()) {
            broadcastReceiver.sendNotification(notify);
        }
    }

    @Override
    public void onFailure(String result) {
        // super.onFailure is not called, so the superclass's default failure handling never runs
        // for this receiver.
        AppLog.d(TAG, "onFailure (NotifyReceiver) " + result);
    }
}
