/*
 * Data holder for a page of shops that can also round-trip through Gson. getJsonString writes all
 * of its fields, and fromJsonString reads such text into a new object, so a page can be kept as
 * text and restored later. Success is the absence of an error string.
 */
package ru.alrafen.in.net.catalogs;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * One page of the shops (catalogs) of a scope. A response counts as successful when no error
 * string is set.
 */
public class CatalogsResponse implements AbstractResponse, Serializable {

    private String error;

    private Catalog[] catalogs;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Catalog[] getCatalogs() {
        return catalogs;
    }

    /**
     * Gson writes the fields of the runtime class, so for an AgregateCatalogsResponse the text
     * also carries total_count.
     */
    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    public CatalogsResponse fromJsonString(String json) {
        Gson gson = new Gson();
        // Always parses into CatalogsResponse, and Gson ignores fields this class lacks; a
        // subclass overrides this method to keep its own fields.
        return gson.fromJson(json, CatalogsResponse.class);
    }

    /**
     * A shop of the list: the same fields as the aggregator's catalog.
     */
    public static class Catalog extends ru.alrafen.starlinestore.net.popular.Catalog {
    }
}
