/*
 * A serializable image response that counts as successful exactly when getError returns null, and
 * reports that same error text as its message.
 */
package ru.alrafen.in.net.image;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.net.base.BaseImageResponse;

public class ImageResponse extends BaseImageResponse implements Serializable {


    public ImageResponse(String filename) {
        super(filename);
    }

    @Override
    public boolean isSuccess() {
        return getError() == null;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return getError();
    }

}
