/*
 * Parses the proxy's JSON reply, from a stream or from a string, as an OrderProxyResponse.
 * OrderProxyTask passes it both to open and to OrderTask.post, and the Type argument is forwarded
 * unchanged.
 */
package ru.alrafen.in.net.order_proxy;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Both overloads pass straight to JsonReader; this class only fixes the parsed type to
 * OrderProxyResponse.
 */
public class OrderProxyReader extends JsonReader<OrderProxyResponse> {

    @Override
    public OrderProxyResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public OrderProxyResponse read(@NotNull String json, @NotNull Type type) throws ResponseErrorException {
        return super.read(json, type);
    }
}
