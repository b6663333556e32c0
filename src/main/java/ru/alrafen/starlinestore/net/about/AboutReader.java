/*
 * Pins the generic JsonReader to AboutResponse; both read overloads pass the stream or string and
 * the requested type straight to the parent parser.
 */
package ru.alrafen.starlinestore.net.about;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AboutReader extends JsonReader<AboutResponse> {
    @Override
    public AboutResponse read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }

    @Override
    public AboutResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
