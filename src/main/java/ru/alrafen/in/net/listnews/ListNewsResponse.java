/*
 * Holds a news reply: an error string or an array of news entries. The entries reuse the New type
 * nested in ShopResponse.ShopInfo, so a change to that type also changes how this reply is parsed.
 */
package ru.alrafen.in.net.listnews;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.net.shop.ShopResponse;

/**
 * News of the shop. A response counts as successful when no error string is set.
 */
public class ListNewsResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * Null when the reply has no news.
     */
    private ShopResponse.ShopInfo.New[] news;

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

    public ShopResponse.ShopInfo.New[] getNews() {
        return news;
    }
}
