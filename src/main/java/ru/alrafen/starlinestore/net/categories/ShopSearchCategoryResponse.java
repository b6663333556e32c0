/*
 * Carries the shops found by an item search as Gson parses them from the response JSON. An error
 * string, when present, marks the response as failed and supplies the error message.
 */
package ru.alrafen.starlinestore.net.categories;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The shops found by an item search for one tab. A response counts as successful exactly when no
 * error string is set.
 */
public class ShopSearchCategoryResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * Elements are built as ShopSearchCategory, which adds nothing to ShopCategory, so code that
     * takes ShopCategory accepts them; null when the JSON has no catalogs key.
     */
    private ShopSearchCategory[] catalogs;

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

    public ShopSearchCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopSearchCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
