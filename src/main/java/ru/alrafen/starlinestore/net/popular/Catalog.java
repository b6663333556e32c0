/*
 * Serializable data holder for one shop: identifiers, company name and site, contact details,
 * scope, logo urls and an item count. Every field has a setter, but only some have getters, so the
 * others are only written through this class.
 */
package ru.alrafen.starlinestore.net.popular;

import java.io.Serializable;

/**
 * A shop as favourites, search and the shop history keep it.
 */
public class Catalog implements Serializable {

    /**
     * PopularResponse.getCatalogBySid matches shops on this value with equals, and a null sid
     * never matches.
     */
    private String sid;
    /**
     * A number kept apart from sid, and nothing here ties the two together.
     */
    private long shop_id;
    private String company_name;
    private String company_url;
    private String contact_city;
    private String contact_address;
    private String contact_email;
    private String contact_phone;
    private String scope;
    private String logotype_url;
    /**
     * Read through getLogotype_thumbnail, while logotype_url has only a setter.
     */
    private String logotype_thumbnail;
    /**
     * Defaults to 0 until setItems_count is called.
     */
    private int items_count;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
    }

    public void setContact_city(String contact_city) {
        this.contact_city = contact_city;
    }

    public String getContact_address() {
        return contact_address;
    }

    public void setContact_address(String contact_address) {
        this.contact_address = contact_address;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setLogotype_url(String logotype_url) {
        this.logotype_url = logotype_url;
    }

    public String getLogotype_thumbnail() {
        return logotype_thumbnail;
    }

    public void setLogotype_thumbnail(String logotype_thumbnail) {
        this.logotype_thumbnail = logotype_thumbnail;
    }

    public void setItems_count(int items_count) {
        this.items_count = items_count;
    }
}
