/*
 * A JSON reader typed to favorites responses. Both read overloads, one for a stream and one for a
 * string, pass straight to the base JsonReader with the type the caller gives.
 */
package ru.alrafen.starlinestore.net.favorite;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class FavoriteReader extends JsonReader<FavoriteResponse> {

    @Override
    public FavoriteResponse read(@NotNull final InputStream stream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(stream, type);
    }

    @Override
    public FavoriteResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }
}
