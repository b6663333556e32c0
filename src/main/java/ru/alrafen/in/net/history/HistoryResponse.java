/*
 * Carries the order-history reply: an error string or a list of orders, each holding its item
 * lines and its form values. Every type is a plain field holder filled by deserialization and read
 * back through getters; only the error and the item lines can be changed afterwards. Order, Item
 * and Field are non-static inner classes, so each instance keeps a hidden reference to its
 * enclosing object. Java serialization of an Item therefore also writes out its Order and the
 * whole HistoryResponse.
 */
package ru.alrafen.in.net.history;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Past orders of the shop. Order, Item and Field are inner classes (built as response.new Order()
 * and order.new Item()), so they are read with Gson. A response counts as successful when no
 * error string is set.
 */
public class HistoryResponse implements AbstractResponse, Serializable {

    /**
     * Null on success; any non-null value, even an empty string, makes isSuccess false.
     */
    private String error;

    /**
     * Stays null when the reply has no orders key, so callers must check it before iterating.
     */
    private ArrayList<Order> orders;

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

    public ArrayList<Order> getOrders() {
        return orders;
    }

    /**
     * One order: its lines and the values of its order form.
     */
    public class Order implements Serializable {
        private long id;
        /**
         * Kept as the raw string from the reply; no date parsing happens here.
         */
        private String date;
        private ArrayList<Item> items;
        private ArrayList<Field> fields;

        public long getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public ArrayList<Item> getItems() {
            return items;
        }

        public ArrayList<Field> getFields() {
            return fields;
        }

        /**
         * A line of the order. A quantity of -1 marks a line made from a price field.
         */
        public class Item implements Serializable {
            private String title;
            private String price;
            /**
             * A plain int, so a missing quantity reads as 0, which is distinct from the -1 marker.
             */
            private int quantity;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }
        }

        /**
         * A value of the order form: id is the order template id, description the value given.
         * A field of type "price" carries the price of the chosen option.
         */
        public class Field implements Serializable {
            private long id;
            private String type;
            private String title;
            private String description;
            /**
             * A string like the other prices here, left unparsed.
             */
            private String price;

            public long getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
