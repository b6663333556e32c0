/*
 * Is itself the parsed category list: extending ArrayList<Category> lets Gson fill it directly
 * from a JSON array. isSuccess never fails and there is no error message, so failure shows up only
 * as an exception during the request.
 */
package ru.alrafen.starlinestore.net.categories;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The top categories; the server sends them as a bare JSON array. Any parsed list is a success.
 */
public class CategoriesResponse extends ArrayList<Category> implements AbstractResponse {

    /**
     * CategoriesTask passes an empty instance built here, and only its class is used to pick the
     * parse type.
     */
    public CategoriesResponse() {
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

    public String getJsonString() {
        Gson gson = new Gson();
        // Serialises as a JSON array of the categories; CategoriesTask writes this to the cache
        // file and fromJsonString reads it back.
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    public CategoriesResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CategoriesResponse.class);
    }
}
