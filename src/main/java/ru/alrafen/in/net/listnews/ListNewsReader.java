/*
 * Parses a news-list reply from a stream or a string into a ListNewsResponse of the given type;
 * both overrides hand the work straight to the generic JsonReader.
 */
package ru.alrafen.in.net.listnews;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ListNewsReader extends JsonReader<ListNewsResponse> {

    @Override
    public ListNewsResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public ListNewsResponse read(@NotNull String json, @NotNull Type type) throws ResponseErrorException {
        return super.read(json, type);
    }

}
