/*
 * Typed JSON reader for the payment confirmation reply: both overloads, from a stream or a string,
 * return the superclass result as an OrderUpdateResponse, which OrderUpdateTask passes with the
 * connection to OrderTask.post.
 */
package ru.alrafen.starlinestore.net.order_update;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Pins JsonReader to OrderUpdateResponse; both overrides only delegate to the superclass.
 */
public class OrderUpdateReader extends JsonReader<OrderUpdateResponse> {

    @Override
    public OrderUpdateResponse read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }

    @Override
    public OrderUpdateResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
