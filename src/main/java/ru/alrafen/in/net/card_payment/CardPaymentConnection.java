/*
 * Sends a card-payment request through the inherited ServerConnection machinery. Callers add
 * values with setParam, then call request, which sends every stored value with the path and the
 * runtime class of the response object. Only the response argument's class is used, not its
 * contents.
 */
package ru.alrafen.in.net.card_payment;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.ui.CommonActivity;
import ru.alrafen.starlinestore.net.NetConstants;

public class CardPaymentConnection<T extends CardPaymentResponse> extends ServerConnection implements NetConstants {

    /**
     * setParam and request share this object, so every value must be set before request is called;
     * nothing in this class clears it between requests.
     */
    DefaultParams params = new DefaultParams();

    public CardPaymentConnection(CommonActivity activity) {
    }

    public CardPaymentResponse request(String path, CardPaymentResponse response)
            throws NetworkException, NotModifiedException {

        return sendRequest(params, path, response.getClass());
    }

    public void setParam(@NotNull final String key, @NotNull final String value) {

        params.set(key, value);
    }
}
