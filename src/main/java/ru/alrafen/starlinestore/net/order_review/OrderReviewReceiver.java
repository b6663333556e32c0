/*
 * Receives the result of OrderReviewTask and drives the review screen. On success it has
 * ReviewOrderFragment store the review and redraw; on failure it logs and leaves the rest to
 * CommonResultReceiver.
 */
package ru.alrafen.starlinestore.net.order_review;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.order_history.OrderHistoryResponse;
import ru.alrafen.starlinestore.ui.fragments.ReviewOrderFragment;

/**
 * After the review is accepted it is stored in the order, so the screen shows it read-only.
 */
public class OrderReviewReceiver<T extends OrderHistoryResponse> extends CommonResultReceiver<T> implements NetConstants {

    /**
     * Must be set through setFragment before a result arrives, because onSuccess uses it without a
     * null check.
     */
    private ReviewOrderFragment fragment;

    public OrderReviewReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(ReviewOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d(TAG, "onSuccess (OrderReviewReceiver)");
        // Saving first means updateViews already sees the stored review.
        fragment.saveReview();
        fragment.updateViews();
    }

    @Override
    public void onFailure(String result) {
        AppLog.d(TAG, "onFailure (OrderReviewReceiver)");
        super.onFailure(result);
    }
}
