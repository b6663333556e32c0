/*
 * Receives OrderHistoryTask's result and drives OrderHistoryFragment. Success stores the response
 * and redraws. Failure redraws with the data already held, offers a retry dialog, and then lets
 * CommonResultReceiver handle the message. The fragment has to be set through setFragment before
 * the task finishes.
 */
package ru.alrafen.starlinestore.net.order_history;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.ui.fragments.OrderHistoryFragment;

/**
 * Hands the past orders to the fragment. Both outcomes stop the animation started in
 * OrderHistoryTask.onPreExecute.
 */
public class OrderHistoryReceiver<T extends OrderHistoryResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Both callbacks use this without a null check, so a result that arrives before setFragment
     * fails.
     */
    private OrderHistoryFragment fragment;

    public OrderHistoryReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (OrderHistoryReceiver)");
        // Stored before updateViews, so that the redraw reads the new orders.
        fragment.setOrderHistoryResponse(response);
        fragment.updateViews();
        // Stopped last, after the views already show the new data.
        fragment.getWaitLoadingView().stopLoadingAnimation();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (OrderHistoryReceiver)");
        fragment.getWaitLoadingView().stopLoadingAnimation();
        // The list was hidden when loading started; updateViews shows it again.
        fragment.updateViews();
        // Shown after the views are restored, so the retry dialog sits over the visible list.
        fragment.showRepeatDialog();
        // Called last, so the fragment is already back in a usable state when the superclass
        // reports the failure.
        super.onFailure(result);
    }
}
