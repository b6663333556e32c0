/*
 * Typed reader for map address replies. Passing it to AddressConnection.open makes the parsed body
 * come back as an AddressResponse. The Type argument chooses the class that is built.
 */
package ru.alrafen.starlinestore.net.map_address;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Pins JsonReader to AddressResponse; both overrides only delegate to the superclass.
 */
public class AddressReader extends JsonReader<AddressResponse> {

    @Override
    public AddressResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public AddressResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
