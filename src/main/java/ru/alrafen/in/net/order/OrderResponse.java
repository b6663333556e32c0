/*
 * Holds the reply to a placed order as three strings: an error, a success text and the new order
 * id. All three have setters, so a response can also be put together in code.
 */
package ru.alrafen.in.net.order;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply to an order: the text shown to the buyer and the id of the new order. A response counts
 * as successful when no error string is set.
 */
public class OrderResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * success is a message string, not a flag; isSuccess looks only at error.
     */
    private String success;
    private String order_id;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
