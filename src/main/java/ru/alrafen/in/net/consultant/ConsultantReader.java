/*
 * ConsultantTask hands this reader to the connection so the reply parses into a
 * ConsultantResponse; the parsing and its ResponseErrorException come from BaseJSONReader.
 */
package ru.alrafen.in.net.consultant;

import com.lid.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseJSONReader;

/**
 * Both overloads pass straight through to BaseJSONReader.
 */
public class ConsultantReader extends BaseJSONReader<ConsultantResponse> {

    @Override
    public ConsultantResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public ConsultantResponse read(@NotNull String json, @NotNull Type type) throws ResponseErrorException {
        return super.read(json, type);
    }
}
