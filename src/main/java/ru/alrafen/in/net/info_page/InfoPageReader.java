/*
 * Reads an info page response from JSON, from either a stream or a string, into the type given by
 * classOfT; both overrides hand the work unchanged to JsonReader.
 */
package ru.alrafen.in.net.info_page;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class InfoPageReader extends JsonReader<InfoPageResponse> {


    @Override
    public InfoPageResponse read(@NotNull InputStream src, @NotNull Type classOfT) throws ResponseErrorException {
        return super.read(src, classOfT);
    }

    @Override
    public InfoPageResponse read(@NotNull String str, @NotNull Type classOfT) throws ResponseErrorException {
        return super.read(str, classOfT);
    }


}
