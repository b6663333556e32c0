/*
 * Holds one shop row of a category list as Gson parses it, with field names matching the JSON
 * keys. Missing strings stay null. params holds the row's extra values, each a nested Params that
 * names its slot through sort.
 */
package ru.alrafen.starlinestore.net.categories;

import java.io.Serializable;

/**
 * A shop in a category list: the favourite fields of a Catalog plus a snippet and up to three
 * params shown in the row.
 */
public class ShopCategory implements Serializable {

    private String sid;
    private String company_name;
    private String company_url;
    private String contact_city;
    private String contact_address;
    private String contact_email;
    private String contact_phone;
    private String scope;
    private String logotype_url;
    private String logotype_thumbnail;
    private String snippet;
    /**
     * An int, so a shop sent without items_count reads as 0 rather than null.
     */
    private int items_count;
    private Params[] params;

    public String getSid() {
        return sid;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_url() {
        return company_url;
    }

    public String getContact_city() {
        return contact_city;
    }

    public String getContact_address() {
        return contact_address;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getScope() {
        return scope;
    }

    public String getLogotype_url() {
        return logotype_url;
    }

    public String getLogotype_thumbnail() {
        return logotype_thumbnail;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getItems_count() {
        return items_count;
    }

    /**
     * May be null when the shop has no params.
     */
    public Params[] getParams() {
        // The array itself is returned, so changes made through it alter this shop.
        return params;
    }

    /**
     * A row param: title and unit are string resource names, sort 1..3 picks the slot.
     */
    public static class Params implements Serializable {
        private String title;
        private String value;
        private String unit;
        /**
         * An int, so a param sent without sort reads as 0, outside the 1..3 slot range.
         */
        private int sort;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        public int getSort() {
            return sort;
        }
    }
}
