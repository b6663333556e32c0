/*
 * Data holder for the payment reply. isSuccess and getErrorMessage both come from the single error
 * field, so any non-null error marks the reply failed.
 */
package ru.alrafen.in.net.card_payment;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply to a card payment request. A response counts as successful when no error string is set.
 */
public class CardPaymentResponse implements AbstractResponse, Serializable {

    private String error;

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
}
