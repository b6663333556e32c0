/*
 * Parses aggregate-catalogs responses. Both read overloads, from a stream or from a string,
 * forward the caller's type unchanged to JsonReader and return its result as an
 * AgregateCatalogsResponse, so any parse error surfaces as JsonReader's ResponseErrorException.
 */
package ru.alrafen.in.net.catalogs;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AgregateCatalogsReader extends JsonReader<AgregateCatalogsResponse> {

    public AgregateCatalogsReader() {

    }

    @Override
    public AgregateCatalogsResponse read(@NotNull InputStream in, @NotNull Type type)
            throws ResponseErrorException {

        return super.read(in, type);
    }

    @Override
    public AgregateCatalogsResponse read(@NotNull String stringResponse, @NotNull Type type) throws ResponseErrorException {

        return super.read(stringResponse, type);
    }
}
