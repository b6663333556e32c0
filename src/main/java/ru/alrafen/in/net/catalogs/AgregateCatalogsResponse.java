/*
 * Adds total_count to a catalog page, so a caller can compare the catalogs already loaded with the
 * whole scope. fromJsonString is overridden so that a stored page comes back with its count.
 */
package ru.alrafen.in.net.catalogs;

import com.google.gson.Gson;

/**
 * A page of aggregate catalogs with the total number of catalogs in the scope.
 */
public class AgregateCatalogsResponse extends CatalogsResponse {

    private int total_count;

    public int getTotal_count() {
        return total_count;
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    @Override
    public AgregateCatalogsResponse fromJsonString(String json) {
        Gson gson = new Gson();
        // Parsing into this subclass keeps total_count, which the base class's parse into
        // CatalogsResponse would drop.
        return gson.fromJson(json, AgregateCatalogsResponse.class);
    }
}
