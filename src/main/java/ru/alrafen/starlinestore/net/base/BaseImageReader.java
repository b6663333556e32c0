/*
 * Builds image responses from a local file path instead of a stream. Both read overloads return
 * null, so a response object comes only from getResponse, which BaseImageConnection calls when it
 * serves a cached file.
 */
package ru.alrafen.starlinestore.net.base;

import com.lid.android.commons.net.ResponseErrorException;
import com.lid.android.commons.net.ResponseReader;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.starlinestore.net.NetConstants;

public class BaseImageReader<T extends BaseImageResponse> implements ResponseReader<T>, NetConstants {

    @Override
    public T read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
        return null;
    }

    @Override
    public T read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
        return null;
    }

    public T getResponse(String filename, @NotNull Type type) {
        T response = null;
        // Uses the first entry of getConstructors(), whose order is not specified, so the response
        // class needs exactly one public constructor, taking a single String. Reflection failures
        // are printed and lead to a null return; an argument mismatch or an empty array is not
        // caught.
        Constructor<T> constructor = ((Class) type).getConstructors()[0];
        try {
            response = constructor.newInstance(filename);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return response;
    }
}
