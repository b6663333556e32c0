/*
 * Holds a favorites reply, made of an error text and an array of catalog entries. The reply is
 * round-tripped through Gson so the task can cache it in a file. A reply counts as a success when
 * no error text is set.
 */
package ru.alrafen.starlinestore.net.favorite;

import com.google.gson.Gson;
import com.lid.android.commons.db.Identifiable;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.starlinestore.net.popular.Catalog;

public class FavoriteResponse implements AbstractResponse, Serializable {

    private String error;

    private Catalog[] favorites;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return getError();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Scans the entries in order and compares each sid, returning null when none matches.
     */
    public Catalog getFavoriteById(String sid) {
        for(int i = 0; i < favorites.length; i++) {
            if (favorites[i].getSid().equals(sid))
                return favorites[i];
        }
        return null;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Ignores the object it is called on and returns a new instance parsed from json.
     */
    public FavoriteResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FavoriteResponse.class);
    }

    public Catalog[] getFavorites() {
        return favorites;
    }

    /**
     * This setter turns null into an empty array. Gson sets fields directly when it parses,
     * though, so a parsed object can still hold null favorites.
     */
    public void setFavorites(Catalog[] favorites) {
        if (favorites != null) {
            this.favorites = favorites;
        } else {
            this.favorites = new Catalog[0];
        }
    }

    /**
     * Identifies an entry by its sid. setId casts its argument, so it expects a String.
     */
    public class Favorite implements Identifiable {
        private String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        @Nullable
        @Override
        public Object getId() {
            return sid;
        }

        @Override
        public void setId(Object id) {
            this.sid = (String) id;
        }
    }
}
