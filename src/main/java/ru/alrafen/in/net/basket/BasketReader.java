/*
 * BasketTask hands this reader to the connection to turn the item reply into a BasketResponse; the
 * parsing, and any ResponseErrorException, come from JsonReader.
 */
package ru.alrafen.in.net.basket;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Pins JsonReader to BasketResponse; both overrides only delegate to the superclass.
 */
public class BasketReader extends JsonReader<BasketResponse> {

    @Override
    public BasketResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public BasketResponse read(@NotNull String json, @NotNull Type type) throws ResponseErrorException {
        return super.read(json, type);
    }
}
