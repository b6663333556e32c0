/*
 * Typed reader that InitTask passes to InitConnection.open, so an init reply comes back as an
 * InitResponse instead of a plain JsonReader result. The Type argument decides the class that is
 * built.
 */
package ru.alrafen.starlinestore.net.init;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Pins JsonReader to InitResponse; both overrides only delegate to the superclass.
 */
public class InitReader extends JsonReader<InitResponse> {

    @Override
    public InitResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public InitResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
