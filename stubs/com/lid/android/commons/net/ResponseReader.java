// Stand-in for the com.lid commons library (not served by any registry): a body parser.
package com.lid.android.commons.net;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a response body into an object of the given type.
 */
public interface ResponseReader<T> {
    T read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException;

    T read(@NotNull String src, @NotNull Type type) throws ResponseErrorException;
}
