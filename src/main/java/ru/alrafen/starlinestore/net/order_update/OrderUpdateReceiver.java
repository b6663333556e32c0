/*
 * Receives the reply of OrderUpdateTask for a BasketActivity. onSuccess adds nothing of its own
 * and forwards the result to OrderReceiver.
 */
package ru.alrafen.starlinestore.net.order_update;

import ru.alrafen.in.net.order.OrderReceiver;
import ru.alrafen.in.ui.BasketActivity;

/**
 * A paid order confirmed to the shop ends as a plain order does: the caller fills in the success
 * text and the order id, and OrderReceiver saves the history row, shows the text, empties the
 * basket and leaves the order screens.
 */
public class OrderUpdateReceiver<T extends OrderUpdateResponse> extends OrderReceiver<T> {

    public OrderUpdateReceiver(BasketActivity activity) {
        super(activity);
    }

    @Override
    public void onSuccess(T result) {
        super.onSuccess(result);
    }
}
