/*
 * Base for the shop JSON connections. A subclass opens the connection, then calls
 * sendRequestWithCheck to get the parsed reply; the activity is kept for subclasses and the code
 * that uses them.
 */
package ru.alrafen.in.net.base;

import com.lid.android.commons.auth.Params;
import com.lid.android.commons.net.NetworkException;
import com.lid.android.commons.net.NotModifiedException;
import com.lid.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.ui.CommonActivity;

/**
 * JSON connection of the shop screens. Requests go through ServerConnection; a reply that is not
 * new (304) is reported as a network error, so the task falls back as for any failure.
 */
public class BaseJSONConnection extends ServerConnection {

    public final CommonActivity activity;

    public BaseJSONConnection(CommonActivity activity) {
        this.activity = activity;
    }

    /**
     * Narrows the thrown types to NetworkException, so callers need only one catch for both
     * failures and not-modified replies.
     */
    protected <T> T sendRequestWithCheck(@Nullable Params params, @NotNull String path, @NotNull Class<T> responseClass) throws NetworkException {
        try {
            return sendRequest(params, path, responseClass);
        } catch (NotModifiedException e) {
            // The 304 is kept as the cause, so its message and stack stay available in the log.
            throw new NetworkException(e.getMessage(), e);
        }
    }
}
