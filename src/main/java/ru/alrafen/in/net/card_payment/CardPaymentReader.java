/*
 * Parses card-payment responses by passing both forms of read, from a stream or from a string,
 * straight to JsonReader with the caller's type unchanged, returning the result as a
 * CardPaymentResponse. Parse errors surface as JsonReader's ResponseErrorException.
 */
package ru.alrafen.in.net.card_payment;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class CardPaymentReader extends JsonReader<CardPaymentResponse> {

    public CardPaymentReader() {

    }

    @Override
    public CardPaymentResponse read(@NotNull InputStream in, @NotNull Type type)
            throws ResponseErrorException {

        return super.read(in, type);
    }

    @Override
    public CardPaymentResponse read(@NotNull String stringResponse, @NotNull Type type) throws ResponseErrorException {

        return super.read(stringResponse, type);
    }
}
