package ru.alrafen.starlinestore.net.order_update;

import ru.alrafen.in.net.order.OrderResponse;

/**
 * Reply to the payment confirmation of an order; it has the fields of an order reply.
 */
public class OrderUpdateResponse extends OrderResponse {
}
