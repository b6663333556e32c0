/*
 * Holds the parsed countries directly as an ArrayList, so callers iterate the response itself.
 * Because isSuccess is always true and the error message always null, no parsed reply is ever
 * reported as an error through these methods.
 */
package ru.alrafen.starlinestore.net.country;

import com.lid.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The countries; the server sends them as a bare JSON array. Any parsed list is a success.
 */
public class CountryResponse extends ArrayList<Country> implements AbstractResponse {

    public CountryResponse() {
    }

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
