/*
 * Shop data as parsed from JSON: a success flag taken from the error string, three ordering
 * switches and a ShopInfo tree of nested Serializable classes. Fields have getters only, so values
 * come from deserialization or, for error, from setError. ShopTask and ShopBackgroundReceiver turn
 * the whole object to and from JSON with a plain Gson, so field names are the keys of the cache
 * file.
 */
package ru.alrafen.in.net.shop;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.in.net.info_page.InfoPageResponse;

/**
 * The shop: its info and settings. baseMode allows ordering from the lists, mergePayable allows
 * ordering a merge item, useProxy sends each order to the shop's proxy first. It travels between
 * activities, so every part is Serializable. A response counts as successful when no error
 * string is set.
 */
public class ShopResponse implements AbstractResponse, Serializable {

    /**
     * Null means success; any value, even an empty string, makes isSuccess false.
     */
    private String error;

    /**
     * Null when the JSON has no info object, so callers must check before reaching into the shop
     * details.
     */
    private ShopInfo info;
    /**
     * Primitives stay false when the JSON leaves them out, so a missing key reads as false rather
     * than as an error.
     */
    private boolean baseMode;
    private boolean mergePayable;
    private boolean useProxy;

    @Override
    public boolean isSuccess() {
        // Depends on error alone, so a response with a null info still counts as successful.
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

    /**
     * Lets a caller mark a parsed response as failed; setting null makes it successful again.
     */
    public void setError(String error) {
        this.error = error;
    }

    public ShopInfo getInfo() {
        return info;
    }

    public boolean isBaseMode() {
        return baseMode;
    }

    public boolean isMergePayable() {
        return mergePayable;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    /**
     * snake_case names are kept because they double as JSON keys; every array and nested object
     * here may be null when its key is absent.
     */
    public static class ShopInfo implements Serializable {
        /**
         * sid is a string, separate from the numeric id and shop_id.
         */
        private long id;
        private String sid;
        private long shop_id;
        private String company_name;
        private String company_url;
        private String contact_email;
        private String contact_phone;
        private String contact_city;
        private String contact_address;
        private String logotype_url;
        private String logotype_thumbnail;
        private String scope;
        private Params params;
        /**
         * Kept in the order of the JSON array.
         */
        private OrderTemplate[] order_template;
        /**
         * Typed as InfoPageResponse.InfoPage so getInfoPageById can reuse that class's search.
         */
        private InfoPageResponse.InfoPage[] info_pages;
        /**
         * An empty JSON array gives a zero-length array, a missing key gives null.
         */
        private Address[] addresses;
        private Filter[] filters;
        private About about;

        public long getId() {
            return id;
        }

        public String getSid() {
            return sid;
        }

        public long getShop_id() {
            return shop_id;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getCompany_url() {
            return company_url;
        }

        public String getContact_email() {
            return contact_email;
        }

        public String getContact_phone() {
            return contact_phone;
        }

        public String getContact_city() {
            return contact_city;
        }

        public String getContact_address() {
            return contact_address;
        }

        public String getLogotype_url() {
            return logotype_url;
        }

        public String getLogotype_thumbnail() {
            return logotype_thumbnail;
        }

        public String getScope() {
            return scope;
        }

        public Params getParams() {
            return params;
        }

        public OrderTemplate[] getOrder_template() {
            return order_template;
        }

        public InfoPageResponse.InfoPage[] getInfo_pages() {
            return info_pages;
        }

        /**
         * Page of info_pages by id, or null when none has it.
         */
        public InfoPageResponse.InfoPage getInfoPageById(int id) {
            // Passes info_pages to InfoPageResponse.getInfoPageById even when the array is null.
            return InfoPageResponse.getInfoPageById(info_pages, id);
        }

        public Address[] getAddresses() {
            return addresses;
        }

        public Filter[] getFilters() {
            return filters;
        }

        /**
         * Linear search by id that returns null when no filter matches.
         */
        public Filter getFilterById(String id) {
            // A null array or null id returns null at once; the argument id is the receiver of
            // equals, so a filter with a null id never matches.
            if (filters != null && id != null) {
                for (Filter filter : filters) {
                    if (id.equals(filter.getId())) {
                        // The first match wins when ids repeat.
                        return filter;
                    }
                }
            }
            return null;
        }

        public About getAbout() {
            return about;
        }

        /**
         * Settings of the shop. do_not_display_prices of 1 hides all prices; minimal_order is the
         * least basket total that can be ordered.
         */
        public static class Params implements Serializable {
            /**
             * Colour kept as the server's text; any parsing is up to the caller.
             */
            private String button_color;
            /**
             * An int, so a fractional minimum cannot be held; 0 when absent.
             */
            private int minimal_order;
            /**
             * Held as an int, not a boolean; it is 0 when the key is missing.
             */
            private int do_not_display_prices;
            private String default_currency;
            /**
             * Each of these nested objects is null when its key is missing.
             */
            private Purchase purchase;
            private Loyalty loyalty;
            private ConsultantData consultant_data;

            public String getButton_color() {
                return button_color;
            }

            public int getMinimal_order() {
                return minimal_order;
            }

            public int getDo_not_display_prices() {
                return do_not_display_prices;
            }

            public String getDefault_currency() {
                return default_currency;
            }

            public Purchase getPurchase() {
                return purchase;
            }

            public Loyalty getLoyalty() {
                return loyalty;
            }

            public ConsultantData getConsultant_data() {
                return consultant_data;
            }
        }

        /**
         * Card payment account of the shop: the public id and the API key.
         */
        public static class Purchase implements Serializable {
            private String id;
            private String key;

            public String getId() {
                return id;
            }

            public String getKey() {
                return key;
            }
        }

        public static class Loyalty implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class ConsultantData implements Serializable {
            /**
             * Kept as text, so leading plus signs and spaces survive.
             */
            private String phone;

            public String getPhone() {
                return phone;
            }
        }

        /**
         * A field of the order form. type is e.g. "text", "price", "list", "promo_code" or
         * "apoints"; price and list fields offer their params to choose from.
         */
        public static class OrderTemplate implements Serializable {
            private int id;
            /**
             * sort is parsed, but nothing in this class orders by it.
             */
            private int sort;
            private String title;
            private String type;
            private boolean required;
            /**
             * Null when the server sends no options for this field.
             */
            private OrderTemplateParam[] params;

            public int getId() {
                return id;
            }

            public int getSort() {
                return sort;
            }

            public String getTitle() {
                return title;
            }

            public String getType() {
                return type;
            }

            public boolean isRequired() {
                return required;
            }

            public OrderTemplateParam[] getParams() {
                return params;
            }
        }

        /**
         * An option of an order form field. value is its price; type "cc_purchase" marks payment
         * by card.
         */
        public static class OrderTemplateParam implements Serializable {
            private String name;
            /**
             * The price is kept as text, so it must be parsed before any arithmetic.
             */
            private String value;
            private String type;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public String getType() {
                return type;
            }
        }

        public static class Address implements Serializable {
            /**
             * All three parts are plain strings, and any may be null.
             */
            private String title;
            private String address;
            private String phone;

            public String getTitle() {
                return title;
            }

            public String getAddress() {
                return address;
            }

            public String getPhone() {
                return phone;
            }
        }

        public static class Filter implements Serializable {
            /**
             * Compared with equals by getFilterById, so the match is exact and case-sensitive.
             */
            private String id;

            public String getId() {
                return id;
            }
        }

        /**
         * The shop's about block: a logo, a text and two links (a site and an e-mail address).
         */
        public static class About implements Serializable {
            private String logourl;
            private String text;
            private String textlink1;
            private String urllink1;
            private String textlink2;
            private String urllink2;

            public String getLogourl() {
                return logourl;
            }

            public String getText() {
                return text;
            }

            public String getTextlink1() {
                return textlink1;
            }

            public String getUrllink1() {
                return urllink1;
            }

            public String getTextlink2() {
                return textlink2;
            }

            public String getUrllink2() {
                return urllink2;
            }
        }

        public static class Delivery implements Serializable {
            private long id;
            private String title;
            /**
             * Kept as text, like the other prices.
             */
            private String price;

            public long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }
        }

        /**
         * A news entry; text is HTML, image a url or null.
         */
        public static class New implements Serializable {
            /**
             * id is a string here, unlike the long ids of Delivery and ShopInfo.
             */
            private String id;
            private String title;
            private String text;
            /**
             * The date stays as the server's text; no format is applied here.
             */
            private String date;
            private String image;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getText() {
                return text;
            }

            public String getDate() {
                return date;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
