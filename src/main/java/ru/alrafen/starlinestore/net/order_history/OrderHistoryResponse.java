/*
 * Gson-mapped reply listing the user's past orders. Each OrderHistoryItem holds the shop as a
 * Catalog, its Item lines, the form fields reused from HistoryResponse, and an optional Review.
 * getJsonString and fromJsonString turn the whole tree into text and back. OrderTask later reads
 * the lines and fields to resend an order.
 */
package ru.alrafen.starlinestore.net.order_history;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.net.history.HistoryResponse;
import ru.alrafen.in.net.items.ItemsResponse;
import ru.alrafen.starlinestore.net.popular.Catalog;

/**
 * Past orders in all shops. OrderHistoryItem, Item and Review are inner classes (a review is
 * built as item.new Review()), read with Gson. A response counts as successful exactly when no
 * error string is set.
 */
public class OrderHistoryResponse implements AbstractResponse, Serializable {

    /**
     * Any non-null value, even an empty one, makes isSuccess false.
     */
    private String error;

    private OrderHistoryItem[] orders;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        // Reads through getError, so a value set with setError changes both the message and
        // isSuccess. For example, setError("x") makes isSuccess false and this return "x".
        return getError();
    }

    public String getError() {
        return error;
    }

    /**
     * Setting null marks the response as successful again.
     */
    public void setError(String error) {
        this.error = error;
    }

    public OrderHistoryItem[] getOrders() {
        // Stays null when the reply has no orders key; unlike getFields, there is no empty
        // fallback here.
        return orders;
    }

    public String getJsonString() {
        // A new Gson per call. Gson omits null fields by default, so a successful response is
        // written without the error key.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    public OrderHistoryResponse fromJsonString(String json) {
        Gson gson = new Gson();
        // Reads only the outer type; nested orders, lines and reviews are built from the JSON at
        // the same time.
        return gson.fromJson(json, OrderHistoryResponse.class);
    }

    /**
     * One order: the shop, its lines, the values of its order form and the buyer's review, null
     * until one is given.
     */
    public class OrderHistoryItem implements Serializable {
        /**
         * Kept as text exactly as the server sent it, with no parsing applied.
         */
        private String sys_order_id;
        private String date;
        private Catalog shop;
        private Item[] items;
        private ArrayList<HistoryResponse.Order.Field> fields;
        /**
         * Replaced through setReview, so an added review stays with this order in memory and in
         * getJsonString output.
         */
        private Review review;

        public String getSys_order_id() {
            return sys_order_id;
        }

        public String getDate() {
            return date;
        }

        public Catalog getShop() {
            return shop;
        }

        public Item[] getItems() {
            return items;
        }

        /**
         * Never null: an order sent without fields has none.
         */
        public ArrayList<HistoryResponse.Order.Field> getFields() {
            // The empty list is stored, not only returned, so every later call gives the same
            // list, and adding to it changes this order.
            if (fields == null) {
                fields = new ArrayList<HistoryResponse.Order.Field>();
            }
            return fields;
        }

        public Review getReview() {
            return review;
        }

        /**
         * Null clears the review. A Review made through this item's new Review() is tied to this
         * item.
         */
        public void setReview(Review review) {
            this.review = review;
        }

        /**
         * A line of the order: the item as it was ordered and how many.
         */
        public class Item implements Serializable {
            /**
             * Narrowed to int when OrderTask sends it as the unit id of a line.
             */
            private long id;
            private String title;
            /**
             * Price and currency are kept as the server's text, with no numeric parsing.
             */
            private String price;
            private String currency;
            private String description;
            private ItemsResponse.Item.Photo[] photos;
            /**
             * A primitive, so a missing quantity reads as 0. OrderTask sends this value as the
             * count of the line.
             */
            private int quantity;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getCurrency() {
                return currency;
            }

            public String getDescription() {
                return description;
            }

            public ItemsResponse.Item.Photo[] getPhotos() {
                return photos;
            }

            public int getQuantity() {
                return quantity;
            }
        }

        /**
         * The buyer's review: rating "default", "good" or "bad", and a comment.
         */
        public class Review implements Serializable {
            /**
             * Both fields have setters, so a review can be filled in on the client before it is
             * sent.
             */
            private String review_rating;
            private String review_comment;

            public String getReview_rating() {
                return review_rating;
            }

            public void setReview_rating(String review_rating) {
                this.review_rating = review_rating;
            }

            public String getReview_comment() {
                return review_comment;
            }

            public void setReview_comment(String review_comment) {
                this.review_comment = review_comment;
            }
        }
    }
}
