/*
 * Models an items reply: the error string, one page of items and the two totals, plus the item
 * type with its photos and parameters. Items can be grouped: a merge item keeps its variants in
 * mergeItems and the shown variant in mergeCurrent. mergedParams is a List with a setter, unlike
 * the params array. An Item can round-trip itself through Gson as a JSON string, and the setters
 * let items be built or adjusted in code as well as parsed.
 */
package ru.alrafen.in.net.items;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A page of items. total counts all items, total_merge counts them after merge groups are folded
 * into one item each. A response counts as successful when no error string is set.
 */
public class ItemsResponse implements AbstractResponse, Serializable {

    /**
     * Null on success; an empty string still counts as an error.
     */
    private String error;

    /**
     * Null when the key is missing; an empty array means an empty page.
     */
    private Item[] items;
    /**
     * Both totals default to 0 when the reply leaves them out.
     */
    private int total;
    private int total_merge;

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

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal_merge() {
        return total_merge;
    }

    public void setTotal_merge(int total_merge) {
        this.total_merge = total_merge;
    }

    /**
     * An item of a shop. Prices are number strings; a null discount_price means no discount.
     * An allow_order of 0 means the item cannot be ordered. A merge item stands for the group of
     * variants in mergeItems, mergeCurrent being the variant shown.
     */
    public static class Item implements Serializable {
        /**
         * Field names mirror the JSON keys, and Gson reads them by name, so renaming one leaves it
         * null after parsing without any error.
         */
        private String id;
        private String name;
        private String price;
        private String discount_price;
        /**
         * A missing key parses as 0, so an item without it reads as not orderable.
         */
        private int allow_order;
        private String alrafen_category;
        private String type;
        /**
         * type, update and currency have setters but no getters, so this class never reads them
         * back; their only shown use is as fields written out by getJsonString.
         */
        private String update;
        private String currency;
        private String description;
        private Photo[] photos;
        private Param[] params;
        /**
         * A missing merge key parses as false.
         */
        private boolean merge;
        /**
         * mergeItems and mergeCurrent hold Item again, so a nested item may itself carry variants;
         * Gson follows the nesting to any depth.
         */
        private Item[] mergeItems;
        private Item mergeCurrent;
        /**
         * A List rather than an array, unlike params; Gson fills it as an ArrayList when the key
         * is present.
         */
        private List<Param> mergedParams;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public int getAllow_order() {
            return allow_order;
        }

        public void setAllow_order(int allow_order) {
            this.allow_order = allow_order;
        }

        public String getAlrafen_category() {
            return alrafen_category;
        }

        public void setAlrafen_category(String alrafen_category) {
            this.alrafen_category = alrafen_category;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdate(String update) {
            this.update = update;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Photo[] getPhotos() {
            return photos;
        }

        public void setPhotos(Photo[] photos) {
            this.photos = photos;
        }

        public Param[] getParams() {
            return params;
        }

        public void setParams(Param[] params) {
            this.params = params;
        }

        public boolean isMerge() {
            return merge;
        }

        public Item[] getMergeItems() {
            return mergeItems;
        }

        public Item getMergeCurrent() {
            return mergeCurrent;
        }

        public void setMergeCurrent(Item mergeCurrent) {
            this.mergeCurrent = mergeCurrent;
        }

        public List<Param> getMergedParams() {
            return mergedParams;
        }

        public void setMergedParams(List<Param> mergedParams) {
            this.mergedParams = mergedParams;
        }

        /**
         * Uses a new Gson on each call, and the output includes nested merge items and photos.
         */
        public String getJsonString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Returns a new instance parsed from json and leaves this one unchanged; "" gives null.
         */
        public Item fromJsonString(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Item.class);
        }

        /**
         * A named value of the item, e.g. param "Размер", value "XL".
         */
        public static class Param implements Serializable {
            /**
             * Both stay null if the key is absent. There are no setters, so the values come only
             * from parsing.
             */
            private String param;
            private String value;

            public String getParam() {
                return param;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Urls of one photo in its sizes. The string "false" stands for a missing image.
         */
        public static class Photo implements Serializable {
            /**
             * Four sizes of the same photo; any of them may be null when the reply leaves it out.
             */
            private String thumbnail_url;
            private String preview_url;
            private String small_url;
            private String url;

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public String getPreview_url() {
                return preview_url;
            }

            public String getSmall_url() {
                return small_url;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
