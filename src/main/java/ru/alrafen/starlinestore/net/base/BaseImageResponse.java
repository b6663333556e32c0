/*
 * Base for image download results: it fixes the local file path at construction. isSuccess holds
 * until setError is called with a non-null string.
 */
package ru.alrafen.starlinestore.net.base;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A downloaded image: the full path of its local file. BaseImageReader builds subclasses through
 * their only public constructor, which takes that path.
 */
public abstract class BaseImageResponse implements AbstractResponse, Serializable {

    /**
     * Final, so a response always refers to the one file it was built for.
     */
    private final String filename;
    private String error;

    public BaseImageResponse(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public boolean isSuccess() {
        // Success depends on error alone; nothing here checks that the file at filename exists.
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }
}
