/*
 * Deserialized list of AgregateScope entries that is also the response object; isSuccess is always
 * true and getErrorMessage always null, so a failed load shows up only as an exception in the
 * task.
 */
package ru.alrafen.in.net.scopes;

import com.lid.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The root level of the scope tree; the server sends it as a JSON array, which carries no error.
 */
public class AgregateScopesResponse extends ArrayList<AgregateScope> implements AbstractResponse {

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return null;
    }
}
