// Stand-in for the com.lid commons library (not served by any registry): a Gson body parser.
package com.lid.android.commons.net.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Parses UTF-8 JSON with Gson, which maps keys to field names and skips unknown keys, as the
 * responses' own Gson round trip does. An empty body is an error too.
 */
public class JsonReader<T> implements ResponseReader<T> {
    private final Gson gson = new Gson();

    @Override
    public T read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(src, "UTF-8");
            return check(gson.<T>fromJson(reader, type));
        } catch (IOException e) {
            throw new ResponseErrorException(e.getMessage(), e);
        } catch (JsonParseException e) {
            throw new ResponseErrorException(e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public T read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        try {
            return check(gson.<T>fromJson(src, type));
        } catch (JsonParseException e) {
            throw new ResponseErrorException(e.getMessage(), e);
        }
    }

    private T check(T result) throws ResponseErrorException {
        if (result == null) throw new ResponseErrorException("Empty response");
        return result;
    }
}
