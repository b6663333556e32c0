/*
 * Typed reader for notification replies. NotifyTask hands it to NotifyConnection.open so that the
 * body parses into a NotifyResponse. The Type argument picks the class that is built.
 */
package ru.alrafen.starlinestore.net.notify;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Pins JsonReader to NotifyResponse; both overrides only delegate to the superclass.
 */
public class NotifyReader extends JsonReader<NotifyResponse> {

    @Override
    public NotifyResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public NotifyResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
