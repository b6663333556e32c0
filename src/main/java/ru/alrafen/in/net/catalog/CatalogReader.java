/*
 * Reads catalog responses by passing both the stream and the string forms of read unchanged to
 * BaseJSONReader, with the result typed as CatalogResponse. It adds no parsing of its own.
 */
package ru.alrafen.in.net.catalog;

import com.lid.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONReader;

public class CatalogReader extends BaseJSONReader<CatalogResponse> {

    @Override
    public CatalogResponse read(@NotNull InputStream in, @NotNull Type type)
            throws ResponseErrorException {

        return super.read(in, type);
    }

    @Override
    public CatalogResponse read(@NotNull String stringResponse, @NotNull Type type) throws ResponseErrorException {

        return super.read(stringResponse, type);
    }
}
