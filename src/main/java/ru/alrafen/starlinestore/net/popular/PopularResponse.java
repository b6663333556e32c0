/*
 * Reply type for the shop search: an optional error string and the array of shops, produced by
 * readers such as SearchReader. getCatalogBySid looks a shop up in that array by its sid.
 */
package ru.alrafen.starlinestore.net.popular;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A list of shops, as the search by name returns it. A response counts as successful exactly when
 * no error string is set.
 */
public class PopularResponse implements AbstractResponse, Serializable {

    private String error;

    private Catalog[] catalogs;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        // Same value as getError, exposed through the AbstractResponse interface.
        return getError();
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
     * The shop with this sid, or null when the list is empty or lacks it.
     */
    public Catalog getCatalogBySid(String sid) {
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                // Null entries are skipped, a null sid matches nothing, and with duplicate sids
                // the first in array order wins.
                if (catalog != null && sid != null && sid.equals(catalog.getSid()))
                    return catalog;
            }
        }
        return null;
    }
}
