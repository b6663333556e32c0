/*
 * Collects the network layer's shared constants in one interface: API host and request paths, HTTP
 * method names, cache directory and JSON file names, string keys such as SHOP_ID and ORDER_ID,
 * page sizes and default identifiers. Classes such as AboutTask, AboutReceiver,
 * BaseImageConnection and BaseImageReader implement the interface so they can use these names
 * unqualified. For example, AboutTask combines HOST, GET and ABOUT_PATH for its request and
 * ABOUT_JSON_FILE for its cache. Every field is implicitly public static final, and the String and
 * primitive values set from literals are compile-time constants copied into each class that uses
 * them, so changing one means recompiling those classes.
 */
package ru.alrafen.starlinestore.net;

import ru.alrafen.starlinestore.R;

public interface NetConstants {

    /**
     * Host for the catalog API, which AboutTask opens with useSSL set to false.
     */
    String HOST                 = "catalog-api.example";
    String MAPS_HOST            = "maps.google.com";
    String ADDRESS_TEMPLATE_PATH= "/maps/user/api/geocode/json";
    String PUSH_LIST            = "PUSH_LIST";
    String NOTIFY_TEXT          = "NOTIFY_TEXT";
    String NOTIFY_IS_CONSULTANT = "NOTIFY_IS_CONSULTANT";


    int LAUNCH_TYPE = 0;
    String SHOP_RESPONSE = "SHOP_RESPONSE";

    /**
     * Each path starts with '/' because the connection builds the URL as protocol + "://" + host +
     * path, with no separator of its own.
     */
    String STORE_PATH               = "/user/api/store_text";
    String AGREGATE_CATALOGS_PATH   = "/user/api/agregate_catalogs.json";
    String CATALOGS_PATH            = "/user/api/catalogs.json";
    String SHOP_PATH                = "/user/api/shop";
    String ITEMS_PATH               = "/user/api/items.json";
    String ITEM_PATH                = "/user/api/item";
    String POINTS_PATH              = "/user/api/check_points";

    String CART_ITEMS = "CART_ITEMS";
    String CART_FIELDS = "CART_FIELDS";

    String ORDER_PATH               = "/user/api/cart_order";
    String ORDER_UPDATE_PATH        = "/user/api/update_order_pay";
    /**
     * ORDER_HISTORY_PATH and HISTORY_PATH hold the same string, so both address one endpoint.
     */
    String ORDER_HISTORY_PATH       = "/user/api/history";
    String HISTORY_PATH             = "/user/api/history";
    String INFO_PAGE_PATH           = "/user/api/infoPageById";
    String ABOUT_PATH               = "/user/api/alrafen_info";
    String SCOPES_PATH              = "/user/api/scopes.json";
    String AGREGATE_SCOPES_PATH      = "/user/api/agregate_scopes.json";
    boolean SCOPE_MAP_NEEDED        = false;
    String INIT_PATH                = "/user/api/init";
    String PICKUP_PATH              = "/user/api/pickup";
    String SEARCH_PATH              = "/user/api/search.json";
    String SEARCH_PICKUP_PATH       = "/user/api/search_pickup";
    String SEARCH_ITEMS_PATH        = "/user/api/search_items";
    String ORDER_PROXY_PATH         = "/user/api/proxy_order";
    String CATALOG_PATH             = "/user/api/catalog.json";
    String SETTINGS_PUSH_PATH       = "/user/api/push";
    String NOTIFY_PATH              = "/user/api/notifies";
    String ORDER_TEMPLATE_PATH      = "/user/api/cart_template_order";
    String REVIEW_ORDER_PATH        = "/user/api/review";
    String LISTNEWS_PATH            = "/user/api/news";
    String DELIVERY_PATH            = "/user/api/delivery";
    String COUNTRY_PATH             = "/user/api/countries";
    String CONSULTANT_PATH          = "/user/api/consultant";
    String CONSULTANT_SEND_PATH     = "/user/api/consultant_message";
    String SEARCH_DELIVERY_PATH     = "/user/api/search_delivery";
    String FILTERS_PATH             = "/user/api/filters";
    String POPULAR_PATH             = "/user/api/popular.json";
    String CATEGORIES_PATH          = "/user/api/main_scopes.json";
    /**
     * Card payment calls use this separate host; the auth and charge paths below are relative to
     * it, not to HOST.
     */
    String CARD_HOST                = "api.cloudpayments.ru";
    String CARD_PAYMENT_AUTH_PATH   = "/payments/cards/auth";
    String CARD_PAYMENT_AUTH_CHARGE = "/payments/cards/charge";
    String FAVORITE_PATH            = "/user/api/favorite";
    String FAVORITES_PATH           = "/user/api/favorites";

    // Типы соединений
    String GET  = "GET"; 
    String POST = "POST";
    /**
     * BaseImageConnection.createMethod matches only "GET" and "POST"; any other method string, SET
     * included, makes it throw IllegalArgumentException.
     */
    String SET  = "SET";

    // Имена файлов
    String IMAGES_DIR = "/alrafen/images/";
	String ITEMS_DIR = "/alrafen/items/";
	String JSON_DIR = "/alrafen/json/";
    String ALRAFEN_SQL = "alrafen.sql";
    /**
     * CATALOGS_JSON_FILE and CATEGORIES_JSON_FILE name the same file, so data cached under one
     * replaces data cached under the other.
     */
    String CATALOGS_JSON_FILE = "categories.json";
    String CATEGORIES_JSON_FILE = "categories.json";
    String FAVORITES_JSON_FILE = "favorites.json";
    String SHOP_JSON_FILE = "shop.json";
    String INIT_JSON_FILE = "init.json";
    String INFO_PAGE_JSON_FILE = "info_page.json";
    String ORDER_HISTORY_JSON_FILE = "order_history.json";
    String POPULAR_JSON_FILE = "popular_page.json";
    String SCOPE_JSON_FILE = "scope.json";
    String SETTINGS_PUSH_JSON_FILE = "settings_push.json";
    String CONSULTANT_JSON_FILE = "consultant.json";
    String ABOUT_JSON_FILE = "about.json";

    String SHOP_ID = "SHOP_ID";
    String ORDER_ID = "ORDER_ID";
    String NEWS_ID = "NEWS_ID";
    boolean RELEASE = true;


    String TAG = "alrafen";

    String HISTORY = "HISTORY";

    String SID = "SID";
    String TERM = "TERM";

    int BASE_LIMIT = 20;
    int HISTORY_SIZE = 3;

    String DEFAULT_COUNTRY_NAME = "Россия";

    String SELECT_COLOR = "SELECT_COLOR";



    int INTERVAL = 10;
    int CATALOG_LIMIT = 15;
    int ITEMS_LIMIT = 10;


    /**
     * Holds a drawable resource id taken from R, so this is the one constant that depends on the
     * app's generated resources.
     */
    int bottom_bar_loyalty_icon = R.drawable.bottom_bar_loyalty;



    String SHOP_SID = "SHOP_SID";

    String DEMO_SID = "defaultDemoSID";
    String DEFAULT_SID = "733a5eyd";
    String SCOPE_OWNER = "sampleowner01";
    String SCOPE_OWNER_LOGO = "http://assets.example/photos/shop_logo.jpg";
}
