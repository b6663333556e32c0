/*
 * Receives the outcome of a card-payment task. Success only writes a debug log line and does
 * nothing with the result, while failure is handled entirely by CommonResultReceiver with the
 * given message.
 */
package ru.alrafen.in.net.card_payment;

import android.content.Context;

import com.lid.android.commons.async.CommonResultReceiver;
import com.lid.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;

public class CardPaymentReceiver<T extends CardPaymentResponse> extends CommonResultReceiver<T> implements NetConstants{

    public CardPaymentReceiver(@NotNull final Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("shopapp", "CardPaymentReceiver (onSuccess)");
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }
}
