/*
 * Fetches an image through the base image connection. Callers add key/value pairs to params with
 * set, and request then sends those pairs to a path through sendRequestWithCheck.
 */
package ru.alrafen.in.net.image;

import com.lid.android.commons.auth.DefaultParams;
import com.lid.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.alrafen.in.net.base.BaseImageConnection;
import ru.alrafen.in.ui.CommonActivity;

public class ImageConnection<T extends ImageResponse> extends BaseImageConnection {


    DefaultParams params = new DefaultParams();

    public ImageConnection(CommonActivity activity) {
        super(activity);
    }

    public ImageResponse request(String path, ImageResponse response) throws NetworkException {
        // Only the runtime class of response is used, as the type to build the reply as; the
        // result is cast back to ImageResponse.
        return (ImageResponse)sendRequestWithCheck(params, path, response.getClass());

    }

    public void set(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
