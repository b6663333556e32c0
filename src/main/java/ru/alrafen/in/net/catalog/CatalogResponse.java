/*
 * Data holder for the child-catalog reply. The error field alone decides success and also serves
 * as the error message, and catalogs lists the children, each with an id, a name and its own child
 * count.
 */
package ru.alrafen.in.net.catalog;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply for one catalog: its child catalogs. A response counts as successful when no error
 * string is set.
 */
public class CatalogResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * Has no setter, so it holds only what parsing put there and stays null otherwise.
     */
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

    /**
     * The child catalogs of the requested one.
     */
    public Catalog[] getCatalogs() {
        return catalogs;
    }

    /**
     * Read-only: the fields have only getters, so their values come from parsing.
     */
    public static class Catalog implements Serializable {
        /**
         * Kept as a string, so ids are compared as text.
         */
        private String id;
        private String name;
        // number of child catalogs; 0 means the catalog holds items
        private int count;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
