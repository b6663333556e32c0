/*
 * Fixes JsonReader's result type to AgregateScopesResponse and parses a reply from either a stream
 * or a string. The Type argument is forwarded unchanged.
 */
package ru.alrafen.in.net.scopes;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Both overrides only pass through to JsonReader.
 */
public class AgregateScopesReader extends JsonReader<AgregateScopesResponse> {

    @Override
    public AgregateScopesResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public AgregateScopesResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
