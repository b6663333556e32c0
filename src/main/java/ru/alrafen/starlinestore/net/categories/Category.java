/*
 * Holds one category as Gson parses it from the server's JSON; the field names match the JSON
 * keys. Subcategories nest in children to any depth. Fields have getters only, so a category is
 * read-only after parsing, except that getChildren may fill in its list.
 */
package ru.alrafen.starlinestore.net.categories;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of shops. delivery_name and pickup_name name the two tabs (string resource names,
 * "delivery" and "pickup"); default_shipping_type 0 opens the delivery tab first. A category with
 * children opens its subcategories instead of its shops.
 */
public class Category implements Serializable {

    private long id;
    private String title;
    private String image;
    private String delivery_name;
    private String pickup_name;
    private int default_shipping_type;
    private ArrayList<Category> children;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDelivery_name() {
        return delivery_name;
    }

    public String getPickup_name() {
        return pickup_name;
    }

    public int getDefault_shipping_type() {
        return default_shipping_type;
    }

    /**
     * Never null: a category sent without children has none.
     */
    public List<Category> getChildren() {
        // Created lazily and kept, so later calls return the same list, and anything added to it
        // stays with the category.
        if (children == null) {
            children = new ArrayList<Category>();
        }
        return children;
    }
}
