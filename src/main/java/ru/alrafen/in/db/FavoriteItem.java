/*
 * Holds one FAVORITE row. FavoriteDBFacade copies its fields to and from the columns of the same
 * upper-case names, and Identifiable lets the commons db layer handle its id.
 */
package ru.alrafen.in.db;

import com.lid.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A favourite item of a shop, a row of the FAVORITE table. The id is the item id; price, title
 * and url (of the first photo's thumbnail) let the list show without the server.
 */
public class FavoriteItem implements Identifiable {
    private Long id;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int shop_id;
    /**
     * Kept as a string, so the price is stored and read back without any parsing or rounding.
     */
    private String price;
    private String title;
    private String url;

    @Nullable
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Expects a Long.
     */
    @Override
    public void setId(Object id) {
        // Any value other than a Long or null throws ClassCastException.
        this.id = (Long) id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
