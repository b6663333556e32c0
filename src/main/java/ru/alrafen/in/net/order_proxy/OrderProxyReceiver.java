/*
 * Handles the result of sending an order to the proxy. A success only logs. A failure first runs
 * the base failure handling. Then, if setOrder stored the order JSON, it adds that JSON under the
 * key orderTaskProxy to PayResendReceiver and starts the resend. setOrder must be called before
 * the task ends, or no retry is queued.
 */
package ru.alrafen.in.net.order_proxy;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.receiver.PayResendReceiver;
import ru.alrafen.in.ui.fragments.InfoFragment;
import ru.alrafen.starlinestore.net.NetConstants;

/**
 * The proxy reply is used by whoever sent it (they override onSuccess). A failed request is
 * queued for PayResendReceiver, which sends it again later.
 */
public class OrderProxyReceiver<T extends OrderProxyResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Kept here for the PayResendReceiver calls in onFailure.
     */
    private final Context context;
    private final InfoFragment fragment;
    /**
     * Null until setOrder is called; while it is null, a failure is not queued.
     */
    private String orderParams;

    /**
     * fragment may be null (the resend has none).
     */
    public OrderProxyReceiver(@NotNull Context context, InfoFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;
    }

    public void setOrder(String orderParams) {
        this.orderParams = orderParams;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d(TAG, "onSuccess (OrderProxyReceiver)");
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
        if (orderParams != null) {
            PayResendReceiver.addParams(context, "orderTaskProxy", orderParams);
            PayResendReceiver.startResend(context);
        }
    }
}
