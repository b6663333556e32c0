/*
 * Typed JSON reader for the search reply: both overloads, from a stream or from a string, return
 * the superclass result as a PopularResponse, so SearchTask can open the connection with it and
 * get back a list of shops.
 */
package ru.alrafen.starlinestore.net.search;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.popular.PopularResponse;

/**
 * Pins JsonReader to PopularResponse; both overrides only delegate to the superclass.
 */
public class SearchReader extends JsonReader<PopularResponse> {

    @Override
    public PopularResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public PopularResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
