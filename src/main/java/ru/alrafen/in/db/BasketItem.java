/*
 * Holds one BASKET row. Identifiable lets the commons db layer get and set its id, and
 * BasketDBFacade writes each getter into the column of the same name in upper case.
 */
package ru.alrafen.in.db;

import com.lid.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * An order placed from the basket, a row of the BASKET table: the id is the server's order id,
 * jsonString the ordered BasketData, date the day of the order.
 */
public class BasketItem implements Identifiable {
    private Long id;
    private String jsonString;
    private String date;
    /**
     * shop_id is a primitive, so an item that was never given a shop has 0.
     */
    private int shop_id;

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
        // A value of any other type throws ClassCastException; null passes through and leaves the
        // id null.
        this.id = (Long) id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }
}
