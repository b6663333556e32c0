/*
 * Carries one tab's shop list as Gson parses it from the response JSON. An error string, when
 * present, marks the response as failed and supplies the error message.
 */
package ru.alrafen.starlinestore.net.categories;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The shops of a category for one tab. A response counts as successful exactly when no error
 * string is set.
 */
public class ShopCategoryResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * Null when the JSON has no catalogs key, even if the response counts as a success.
     */
    private ShopCategory[] catalogs;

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

    public ShopCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
