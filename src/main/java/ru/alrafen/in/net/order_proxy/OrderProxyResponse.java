/*
 * Holds the proxy's reply to an order: an error string, or a comment and a sum. The comment and
 * sum have no setters, so they come only from parsing.
 */
package ru.alrafen.in.net.order_proxy;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of the shop's proxy to an order: a comment for the buyer and, when the proxy changed the
 * total, the new sum. A response counts as successful when no error string is set.
 */
public class OrderProxyResponse implements AbstractResponse, Serializable {

    private String error;

    private String comment;
    /**
     * A string as sent, not parsed to a number; null when the reply leaves it out.
     */
    private String sum;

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

    public String getComment() {
        return comment;
    }

    public String getSum() {
        return sum;
    }
}
