/*
 * In-memory basket held as a list of GoodItem entries keyed by good id. Lookups, removal and
 * totals all walk the list in order; getJsonString writes the whole basket, item data included,
 * with Gson.
 */
package ru.alrafen.in.other;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.in.net.items.ItemsResponse;

/**
 * The basket of a shop: goods with their counts. The unit price of a good is its discount price
 * when there is one, otherwise its price. Kept in preferences as Gson JSON.
 */
public class BasketData {

    /**
     * Returned directly by getGoodItems, so callers that add to it change the basket; nothing here
     * stops two entries with the same id.
     */
    private List<GoodItem> goodItems = new ArrayList<GoodItem>();

    public List<GoodItem> getGoodItems() {
        return goodItems;
    }

    public boolean exists(String goodId) {
        return getGoodItemById(goodId) != null;
    }

    /**
     * The good with this id, or null when the basket has none.
     */
    public GoodItem getGoodItemById(String goodId) {
        for (GoodItem goodItem : goodItems) {
            // The stored id is the receiver of equals, so a null argument never matches.
            if (goodItem.getGoodId().equals(goodId)) {
                return goodItem;
            }
        }
        return null;
    }

    public void removeItemById(String goodId) {
        GoodItem goodItem = getGoodItemById(goodId);
        if (goodItem != null) {
            // Removes only the first entry with that id.
            goodItems.remove(goodItem);
        }
    }

    /**
     * Sum of count times unit price over all goods, e.g. 2 × "150.5" and 1 × "99" give 400.0.
     */
    public float getTotalPriceFloat() {
        float total = 0;
        for (GoodItem goodItem : goodItems) {
            // The int count is widened to float before the multiply.
            total += goodItem.getCount() * goodItem.getUnitPrice();
        }
        return total;
    }

    /**
     * The total as a number string, e.g. "400.0".
     */
    public String getTotalPrice() {
        // Uses Java's float-to-string conversion, so no currency or rounding format is applied.
        return "" + getTotalPriceFloat();
    }

    /**
     * Sum of the counts as a string, ready for a TextView.
     */
    public String getTotalCount() {
        int count = 0;
        for (GoodItem goodItem : goodItems) {
            count += goodItem.getCount();
        }
        return "" + count;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        // A new Gson per call; the GoodItem entries and their items are written as nested objects.
        return gson.toJson(this);
    }

    /**
     * A good of the basket: the item id (a decimal integer string), the item and its count.
     */
    public class GoodItem {
        private String goodId;
        private ItemsResponse.Item item;
        private int count;

        public GoodItem(String goodId, ItemsResponse.Item item, int count) {
            this.goodId = goodId;
            this.item = item;
            this.count = count;
        }

        public String getGoodId() {
            return goodId;
        }

        public ItemsResponse.Item getItem() {
            return item;
        }

        public void setItem(ItemsResponse.Item item) {
            this.item = item;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * The discount price when set, otherwise the price; an empty price counts as 0.
         */
        private float getUnitPrice() {
            // Example: discount_price null and price "99" gives 99.0; discount_price "120" is used
            // whatever the price.
            String price = item.getDiscount_price() != null ? item.getDiscount_price() : item.getPrice();
            if (price == null || price.isEmpty()) {
                return 0;
            }
            // Any non-empty price must be a number Float can parse, or this throws
            // NumberFormatException.
            return Float.parseFloat(price);
        }
    }
}
