/*
 * Keeps every piece of state in memory for one run: favourites, push flags, orders, consultant
 * chats and delivered notices, keyed by the client's stamp. answer maps a path to a JSON reply and
 * gives null when it has no match. Shop, catalog and item data come read-only from ShopData.
 * Orders are checked against the shop's items, its order template and its minimal sum, and a
 * discount applies when the shop has proxy settings. A posted payid is accepted only if
 * CardHost.takeApproved confirms an unused approved charge. History, points and loyalty pages are
 * computed from the stored orders. notifies records each news item and consultant reply it sends,
 * so none is sent twice.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static standin.ShopData.info;
import static standin.ShopData.price;
import static standin.ShopData.sid;
import static standin.StandInServer.array;
import static standin.StandInServer.error;
import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * The shop-platform paths (/user/api/...). Favourites, the push setting, orders, reviews,
 * consultant messages and delivered notifications are kept per stamp for the run.
 */
class ShopApi {

    private static final Locale RU = new Locale("ru");

    private final ShopData data;
    private final CardHost cardHost;
    private final Map<String, LinkedHashSet<String>> favorites = new HashMap<String, LinkedHashSet<String>>();
    private final Map<String, Boolean> push = new HashMap<String, Boolean>();
    private final List<JsonObject> orders = new ArrayList<JsonObject>();
    private final Map<String, Set<String>> delivered = new HashMap<String, Set<String>>();
    private final Map<String, List<JsonObject>> chats = new HashMap<String, List<JsonObject>>();
    private int nextOrder = 1001;
    private int nextMessage = 1;

    ShopApi(ShopData data, CardHost cardHost) {
        this.data = data;
        this.cardHost = cardHost;
    }

    /**
     * The answer to a path, or null for an unknown path.
     */
    synchronized JsonElement answer(StandInServer.Request r) {
        String stamp = r.param("stamp") == null ? "" : r.param("stamp");
        switch (r.path) {
            case "/user/api/init":
                return obj("stamp", UUID.randomUUID().toString().replace("-", ""));
            case "/user/api/alrafen_info":
                return data.about;
            case "/user/api/countries":
                return data.countries;
            case "/user/api/main_scopes.json":
                return data.categories;
            case "/user/api/search.json":
                return obj("catalogs", searchByName(r.param("term")));
            case "/user/api/popular.json":
                return obj("catalogs", page(rows(byRating(new ArrayList<JsonObject>(data.shops))), r));
            case "/user/api/delivery":
                return obj("catalogs", shopRows(r, "delivery", r.param("main_scope"), null));
            case "/user/api/pickup":
                return obj("catalogs", shopRows(r, "pickup", r.param("main_scope"), null));
            case "/user/api/search_delivery":
                return obj("catalogs", shopRows(r, "delivery", r.param("scope"), r.param("term")));
            case "/user/api/search_pickup":
                return obj("catalogs", shopRows(r, "pickup", r.param("scope"), r.param("term")));
            case "/user/api/favorites":
                return obj("favorites", favoriteRows(stamp));
            case "/user/api/favorite":
                return favorite(stamp, r.param("sid"), r.param("action"));
            case "/user/api/push":
                if (r.param("push") != null) {
                    push.put(stamp, "1".equals(r.param("push")) || "true".equals(r.param("push")));
                }
                return obj("push", isPush(stamp));
            case "/user/api/notifies":
                return obj("notifies", notifies(stamp));
            case "/user/api/history":
                return obj("orders", history(stamp, r));
            case "/user/api/review":
                return review(stamp, r);
            case "/user/api/cart_template_order":
            case "/user/api/cart_order":
                return order(stamp, r, false);
            case "/user/api/proxy_order":
                return order(stamp, r, true);
            case "/user/api/update_order_pay":
                return updateOrderPay(r);
            case "/user/api/agregate_scopes.json":
            case "/user/api/scopes.json":
                return ShopData.withCounts(data.scopesOf(r.param("owner")));
            case "/user/api/agregate_catalogs.json":
            case "/user/api/catalogs.json":
                return scopeCatalogs(r);
            case "/user/api/catalog.json":
                return catalog(r.param("id"));
            case "/user/api/items.json":
                return items(r);
            case "/user/api/search_items":
                return searchItems(r);
            case "/user/api/item":
                return itemsById(r.param("id"));
            case "/user/api/filters":
                return filters(r.param("catalog"));
            case "/user/api/infoPageById":
                return infoPage(r.param("id"));
            case "/user/api/news":
                return news(r);
            case "/user/api/consultant":
            case "/user/api/consultant_message":
                return consultant(stamp, r);
            case "/user/api/store_text":
                return storeText(r.param("sid"));
            case "/user/api/check_points":
                return points(stamp, r.param("sid"));
            case "/maps/user/api/geocode/json":
                return address(r);
            default:
                return null;
        }
    }

    // ---- shops

    /**
     * The shop by sid, with Last-Modified; 304 when If-Modified-Since is not older.
     */
    void answerShop(StandInServer.Request r) throws IOException {
        JsonObject shop = r.param("sid") == null ? null : data.shop(r.param("sid"));
        if (shop == null) {
            r.sendJson(200, error("Магазин не найден"));
            return;
        }
        long updated = shop.get("updated").getAsLong();
        if (r.notModifiedSince(updated)) {
            r.sendEmpty(304, updated);
            return;
        }
        JsonObject info = info(shop).deepCopy();
        // page texts come by infoPageById
        for (JsonElement page : info.getAsJsonArray("info_pages")) {
            page.getAsJsonObject().remove("content");
        }
        JsonArray filters = new JsonArray();
        List<String> names = ShopData.paramNames(shop);
        for (int i = 0; i < names.size(); i++) {
            filters.add(obj("id", String.valueOf(i + 1), "title", names.get(i)));
        }
        info.add("filters", filters);
        r.exchange.getResponseHeaders().set("Last-Modified", StandInServer.httpDate(updated));
        r.sendJson(200, obj("info", info, "baseMode", shop.get("baseMode"), "mergePayable", shop.get("mergePayable"),
                "useProxy", shop.get("useProxy")));
    }

    private JsonArray searchByName(String term) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject shop : byRating(new ArrayList<JsonObject>(data.shops))) {
            if (term != null && (contains(str(info(shop), "company_name"), term) || contains(str(shop, "snippet"), term))) {
                rows.add(data.catalogEntry(shop));
            }
        }
        return array(rows);
    }

    /**
     * Shops that ship the given way to the country, in the category (or below it), with an item
     * matching the term; by rating, or by distance when sort is "distance" and a position is known.
     */
    private JsonArray shopRows(StandInServer.Request r, String mode, String scope, String term) {
        String country = r.param("country");
        double lat = number(r.param("lat"), -1);
        double lng = number(r.param("lng"), -1);
        List<String> scopeIds = scope == null ? null : ShopData.subtreeOf(data.categories, scope, false);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject shop : data.shops) {
            if (!ShopData.memberOf(shop, "shipping", Collections.singletonList(mode))
                    || country != null && !ShopData.memberOf(shop, "countries", Collections.singletonList(country))
                    || scopeIds != null && !ShopData.memberOf(shop, "main_scopes", scopeIds)
                    || term != null && matchingItems(shop, term).isEmpty()) {
                continue;
            }
            found.add(shop);
        }
        boolean located = lat != -1 && lng != -1;
        if ("distance".equals(r.param("sort")) && located) {
            found.sort(Comparator.comparingDouble(s -> distance(s, lat, lng)));
        } else {
            byRating(found);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject shop : found) {
            JsonObject row = data.catalogEntry(shop);
            row.add("snippet", shop.get("snippet"));
            JsonObject delivery = shop.getAsJsonObject("delivery");
            JsonArray params = new JsonArray();
            if ("delivery".equals(mode)) {
                params.add(obj("title", "Доставка", "value", str(delivery, "price"), "unit", "руб.", "sort", 1));
                params.add(obj("title", "Срок", "value", str(delivery, "days"), "unit", "дн.", "sort", 2));
                params.add(obj("title", "Мин. заказ", "value", str(info(shop).getAsJsonObject("params"), "minimal_order"),
                        "unit", "руб.", "sort", 3));
            } else {
                params.add(obj("title", "Пунктов выдачи", "value", String.valueOf(info(shop).getAsJsonArray("addresses").size()),
                        "unit", "", "sort", 1));
                params.add(obj("title", "Расстояние", "value", located ? String.format(Locale.US, "%.1f", distance(shop, lat, lng)) : null,
                        "unit", "км", "sort", 2));
                params.add(obj("title", "Товаров", "value", String.valueOf(ShopData.items(shop).size()), "unit", "шт.", "sort", 3));
            }
            row.add("params", params);
            rows.add(row);
        }
        return rows;
    }

    private JsonObject scopeCatalogs(StandInServer.Request r) {
        String scope = r.param("scope");
        List<String> ids = new ArrayList<String>();
        for (JsonElement owner : data.scopeOwners) {
            ids.addAll(ShopData.subtreeOf(owner.getAsJsonObject().getAsJsonArray("scopes"), scope, false));
        }
        double lat = number(r.param("lat"), -1);
        double lng = number(r.param("lng"), -1);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject shop : data.shops) {
            if (ShopData.memberOf(shop, "scopes", ids)) {
                found.add(shop);
            }
        }
        if (lat != -1 && lng != -1) {
            found.sort(Comparator.comparingDouble(s -> distance(s, lat, lng)));
        } else {
            found.sort(Comparator.comparing(s -> str(info(s), "company_name")));
        }
        return obj("catalogs", page(rows(found), r), "total_count", found.size());
    }

    private List<JsonObject> rows(List<JsonObject> shops) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject shop : shops) {
            rows.add(data.catalogEntry(shop));
        }
        return rows;
    }

    private static List<JsonObject> byRating(List<JsonObject> shops) {
        shops.sort(Comparator.comparingDouble(s -> -s.get("rating").getAsDouble()));
        return shops;
    }

    /**
     * Kilometres from the point to the shop (haversine).
     */
    private static double distance(JsonObject shop, double lat, double lng) {
        double dLat = Math.toRadians(shop.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(shop.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(shop.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * The maps host's answer for a point: the point itself, with the city and first country of
     * the nearest shop.
     */
    private JsonObject address(StandInServer.Request r) {
        double lat = number(r.param("lat"), -1);
        double lng = number(r.param("lng"), -1);
        JsonObject nearest = Collections.min(data.shops, Comparator.comparingDouble(s -> distance(s, lat, lng)));
        String id = nearest.getAsJsonArray("countries").get(0).getAsString();
        String country = null;
        for (JsonElement c : data.countries) {
            if (id.equals(str(c.getAsJsonObject(), "id"))) {
                country = str(c.getAsJsonObject(), "title");
            }
        }
        return obj("address", obj("lat", lat, "lng", lng, "address", str(info(nearest), "contact_city"), "country", country));
    }

    private JsonObject storeText(String sid) {
        JsonObject shop = sid == null ? null : data.shop(sid);
        if (shop == null) {
            return error("Магазин не найден");
        }
        return obj("title", str(info(shop), "company_name"), "text", str(info(shop).getAsJsonObject("about"), "text"));
    }

    // ---- favourites, push, notifications

    private JsonArray favoriteRows(String stamp) {
        JsonArray rows = new JsonArray();
        for (String sid : favorites.getOrDefault(stamp, new LinkedHashSet<String>())) {
            rows.add(data.catalogEntry(data.shop(sid)));
        }
        return rows;
    }

    private JsonObject favorite(String stamp, String sid, String action) {
        // a shop the server does not know is not found (404)
        if (sid == null || data.shop(sid) == null) {
            return null;
        }
        LinkedHashSet<String> set = favorites.computeIfAbsent(stamp, k -> new LinkedHashSet<String>());
        if ("add".equals(action)) {
            set.add(sid);
        } else if ("delete".equals(action)) {
            set.remove(sid);
        } else {
            return error("Неизвестное действие " + action);
        }
        return obj("favorites", favoriteRows(stamp));
    }

    private boolean isPush(String stamp) {
        return push.getOrDefault(stamp, true);
    }

    /**
     * News of the favourite shops and consultant replies not yet sent to this stamp; each once.
     */
    private JsonArray notifies(String stamp) {
        JsonArray out = new JsonArray();
        if (!isPush(stamp)) {
            return out;
        }
        Set<String> sent = delivered.computeIfAbsent(stamp, k -> new HashSet<String>());
        for (String sid : favorites.getOrDefault(stamp, new LinkedHashSet<String>())) {
            JsonObject shop = data.shop(sid);
            // oldest first, so that the newest, posted last under the shop's tag, is the one shown
            for (JsonObject n : newsByDate(shop)) {
                if (sent.add("news" + str(n, "id"))) {
                    out.add(obj("text", str(info(shop), "company_name") + ": " + str(n, "title"), "sid", sid,
                            "shop_id", str(info(shop), "shop_id"), "news_id", str(n, "id"), "consultant", 0));
                }
            }
        }
        for (JsonObject shop : data.shops) {
            for (JsonObject m : chats.getOrDefault(stamp + "|" + sid(shop), new ArrayList<JsonObject>())) {
                if (m.get("answer").getAsBoolean() && sent.add("message" + str(m, "id"))) {
                    out.add(obj("text", str(m, "text"), "sid", sid(shop), "shop_id", str(info(shop), "shop_id"),
                            "news_id", "0", "consultant", 1));
                }
            }
        }
        return out;
    }

    // ---- catalogs, items, filters

    private JsonObject catalog(String id) {
        if (id == null) {
            return error("Не указан каталог");
        }
        JsonObject shop = data.shop(id);
        JsonArray nodes;
        if (shop != null) {
            // the shop's sid stands for its root
            nodes = shop.getAsJsonArray("catalogs");
        } else {
            shop = data.shopOfCatalog(id);
            if (shop == null) {
                return error("Каталог не найден");
            }
            nodes = ShopData.catalogNode(shop.getAsJsonArray("catalogs"), id).getAsJsonArray("children");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            out.add(obj("id", str(node, "id"), "name", str(node, "name"), "count", node.getAsJsonArray("children").size()));
        }
        return obj("catalogs", out);
    }

    /**
     * A page of a catalog's items, filtered by price range and param values, then sorted.
     */
    private JsonObject items(StandInServer.Request r) {
        String id = r.param("id");
        JsonObject shop = id == null ? null : data.shopOfCatalog(id);
        if (shop == null || r.param("sid") != null && !sid(shop).equals(r.param("sid"))) {
            return error("Каталог не найден");
        }
        double from = number(r.param("price_start"), -Double.MAX_VALUE);
        double to = number(r.param("price_end"), Double.MAX_VALUE);
        JsonObject selected = r.param("params") == null ? new JsonObject() : JsonParser.parseString(r.param("params")).getAsJsonObject();
        List<String> names = ShopData.paramNames(shop);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : ShopData.itemsOfCatalog(shop, id)) {
            boolean fits = price(item) >= from && price(item) <= to;
            for (Map.Entry<String, JsonElement> filter : selected.entrySet()) {
                int index = Integer.parseInt(filter.getKey()) - 1;
                JsonArray values = filter.getValue().getAsJsonArray();
                if (values.size() > 0 && index >= 0 && index < names.size()) {
                    String value = ShopData.paramValue(item, names.get(index));
                    fits &= value != null && values.contains(new com.google.gson.JsonPrimitive(value));
                }
            }
            if (fits) {
                found.add(item);
            }
        }
        return itemPage(shop, found, r);
    }

    private JsonObject searchItems(StandInServer.Request r) {
        JsonObject shop = r.param("sid") == null ? null : data.shop(r.param("sid"));
        if (shop == null) {
            return error("Магазин не найден");
        }
        if (r.param("term") == null) {
            return error("Пустой запрос");
        }
        return itemPage(shop, matchingItems(shop, r.param("term")), r);
    }

    private JsonObject itemPage(JsonObject shop, List<JsonObject> found, StandInServer.Request r) {
        String column = r.param("sort_column");
        if ("price".equals(column)) {
            found.sort(Comparator.comparingDouble(ShopData::price));
        } else if ("name".equals(column)) {
            found.sort(Comparator.comparing(i -> str(i, "name")));
        }
        if (column != null && "desc".equals(r.param("sort_order"))) {
            Collections.reverse(found);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject item : found) {
            out.add(ShopData.itemJson(shop, item));
        }
        return obj("items", page(out, r), "total", out.size(), "total_merge", out.size());
    }

    private JsonObject itemsById(String ids) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject[] found = data.findItem(id.trim());
                if (found != null) {
                    out.add(ShopData.itemJson(found[0], found[1]));
                }
            }
        }
        return obj("items", array(out), "total", out.size(), "total_merge", out.size());
    }

    private static List<JsonObject> matchingItems(JsonObject shop, String term) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : ShopData.items(shop)) {
            if (contains(str(item, "name"), term) || contains(str(item, "description"), term)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The price range and the param values of the catalog's items.
     */
    private JsonObject filters(String catalog) {
        JsonObject shop = catalog == null ? null : data.shopOfCatalog(catalog);
        if (shop == null) {
            return error("Каталог не найден");
        }
        List<JsonObject> list = ShopData.itemsOfCatalog(shop, catalog);
        JsonObject priceFilter = null;
        if (!list.isEmpty()) {
            double min = Double.MAX_VALUE;
            double max = 0;
            for (JsonObject item : list) {
                min = Math.min(min, price(item));
                max = Math.max(max, price(item));
            }
            priceFilter = obj("start", min, "end", max);
        }
        JsonArray paramFilters = new JsonArray();
        List<String> names = ShopData.paramNames(shop);
        for (int i = 0; i < names.size(); i++) {
            TreeSet<String> values = new TreeSet<String>();
            for (JsonObject item : list) {
                String value = ShopData.paramValue(item, names.get(i));
                if (value != null) {
                    values.add(value);
                }
            }
            if (!values.isEmpty()) {
                JsonArray valueArray = new JsonArray();
                for (String value : values) {
                    valueArray.add(obj("value", value));
                }
                paramFilters.add(obj("id", i + 1, "title", names.get(i), "values", valueArray));
            }
        }
        return obj("price_filter", priceFilter, "param_filters", paramFilters);
    }

    // ---- info pages, news, consultant, loyalty

    private JsonObject infoPage(String id) {
        for (JsonObject shop : data.shops) {
            for (JsonElement page : info(shop).getAsJsonArray("info_pages")) {
                if (str(page.getAsJsonObject(), "id").equals(id)) {
                    JsonArray pages = new JsonArray();
                    pages.add(page);
                    return obj("info_pages", pages);
                }
            }
        }
        return error("Страница не найдена");
    }

    /**
     * The shop's news (id is its sid), newest first.
     */
    private JsonObject news(StandInServer.Request r) {
        JsonObject shop = r.param("id") == null ? null : data.shop(r.param("id"));
        if (shop == null) {
            return error("Магазин не найден");
        }
        List<JsonObject> list = newsByDate(shop);
        Collections.reverse(list);
        return obj("news", page(list, r));
    }

    /**
     * The shop's news, oldest first.
     */
    private static List<JsonObject> newsByDate(JsonObject shop) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : shop.getAsJsonArray("news")) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparing((JsonObject n) -> sortableDate(str(n, "date"))));
        return list;
    }

    private JsonObject consultant(String stamp, StandInServer.Request r) {
        JsonObject shop = r.param("sid") == null ? null : data.shop(r.param("sid"));
        JsonElement consultant = shop == null ? null : info(shop).getAsJsonObject("params").get("consultant_data");
        if (consultant == null || !consultant.isJsonObject()) {
            return error("Консультант недоступен");
        }
        List<JsonObject> chat = chats.computeIfAbsent(stamp + "|" + sid(shop), k -> new ArrayList<JsonObject>());
        if (r.path.endsWith("consultant_message")) {
            String text = r.param("text");
            if (text == null || text.trim().isEmpty()) {
                return error("Пустое сообщение");
            }
            String name = r.param("name") == null ? "Покупатель" : r.param("name");
            chat.add(obj("id", String.valueOf(nextMessage++), "name", name, "text", text, "date", now(), "answer", false));
            chat.add(obj("id", String.valueOf(nextMessage++), "name", "Консультант",
                    "text", name + ", вопрос «" + text + "» получен. Перезвоним с номера " + str(consultant.getAsJsonObject(), "phone") + ".",
                    "date", now(), "answer", true));
        }
        return obj("messages", array(chat));
    }

    /**
     * One point per 100 roubles of the stamp's orders in the shop.
     */
    private JsonObject points(String stamp, String sid) {
        JsonObject shop = sid == null ? null : data.shop(sid);
        if (shop == null || info(shop).getAsJsonObject("params").get("loyalty").isJsonNull()) {
            return error("Программа лояльности недоступна");
        }
        double sum = 0;
        for (JsonObject order : orders) {
            if (str(order, "stamp").equals(stamp) && str(order, "sid").equals(sid)) {
                sum += order.get("total").getAsDouble();
            }
        }
        return obj("points", (int) (sum / 100));
    }

    synchronized void answerLoyalty(StandInServer.Request r) throws IOException {
        JsonObject shop = data.shop(r.path.substring("/loyalty/".length()));
        if (shop == null || info(shop).getAsJsonObject("params").get("loyalty").isJsonNull()) {
            r.sendHtml(404, "<html><body><p>Программа лояльности не найдена</p></body></html>");
            return;
        }
        int count = 0;
        double sum = 0;
        for (JsonObject order : orders) {
            if (str(order, "sid").equals(sid(shop))) {
                count++;
                sum += order.get("total").getAsDouble();
            }
        }
        r.sendHtml(200, "<html><body><h3>" + str(info(shop), "company_name") + "</h3><p>1 балл за каждые 100 руб. заказа."
                + "</p><p>Заказов: " + count + ", начислено баллов: " + (int) (sum / 100) + "</p></body></html>");
    }

    // ---- orders

    /**
     * Checks a posted order against the shop's items and order form; then stores it, or only
     * checks it (check = 1), or, for the proxy, answers a comment and the sum after its discount.
     */
    private JsonObject order(String stamp, StandInServer.Request r, boolean proxy) {
        JsonObject body = r.body;
        JsonObject shop = body == null || str(body, "sid") == null ? null : data.shop(str(body, "sid"));
        if (shop == null) {
            return error("Магазин не найден");
        }
        JsonObject proxyData = shop.getAsJsonObject("proxy");
        if (proxy && proxyData == null) {
            return error("Магазин не принимает заказы через посредника");
        }
        JsonArray posted = body.getAsJsonArray("items");
        if (posted == null || posted.size() == 0) {
            return error("Корзина пуста");
        }
        double sum = 0;
        JsonArray lines = new JsonArray();
        for (JsonElement e : posted) {
            String id = str(e.getAsJsonObject(), "unit_id");
            int count = e.getAsJsonObject().get("count").getAsInt();
            JsonObject[] found = data.findItem(id);
            if (found == null || found[0] != shop) {
                return error("Товар " + id + " не найден");
            }
            JsonObject item = found[1];
            if (item.get("allow_order").getAsInt() == 0) {
                return error("Товар «" + str(item, "name") + "» нельзя заказать");
            }
            if (count <= 0) {
                return error("Неверное количество товара «" + str(item, "name") + "»");
            }
            sum += price(item) * count;
            lines.add(obj("id", Long.parseLong(id), "title", str(item, "name"), "price", money(price(item)),
                    "currency", str(item, "currency"), "description", str(item, "description"),
                    "photos", ShopData.itemJson(shop, item).get("photos"), "quantity", count));
        }
        Map<Integer, String> values = new HashMap<Integer, String>();
        if (body.getAsJsonArray("fields") != null) {
            for (JsonElement e : body.getAsJsonArray("fields")) {
                values.put(e.getAsJsonObject().get("id").getAsInt(), str(e.getAsJsonObject(), "value"));
            }
        }
        double extra = 0;
        boolean card = false;
        JsonArray fields = new JsonArray();
        for (JsonElement e : info(shop).getAsJsonArray("order_template")) {
            JsonObject template = e.getAsJsonObject();
            String title = str(template, "title");
            String type = str(template, "type");
            String value = values.get(template.get("id").getAsInt());
            if (value == null || value.trim().isEmpty()) {
                if (template.get("required").getAsBoolean()) {
                    return error("Заполните поле «" + title + "»");
                }
                continue;
            }
            String fieldPrice = null;
            if ("price".equals(type) || "list".equals(type)) {
                JsonObject option = null;
                for (JsonElement p : template.getAsJsonArray("params")) {
                    if (value.equals(str(p.getAsJsonObject(), "name"))) {
                        option = p.getAsJsonObject();
                    }
                }
                if (option == null) {
                    return error("Недопустимое значение «" + value + "» в поле «" + title + "»");
                }
                card |= "cc_purchase".equals(str(option, "type"));
                if ("price".equals(type)) {
                    fieldPrice = str(option, "value");
                    extra += number(fieldPrice, 0);
                }
            }
            fields.add(obj("id", template.get("id").getAsLong(), "type", type, "title", title, "description", value,
                    "price", fieldPrice));
        }
        int minimal = info(shop).getAsJsonObject("params").get("minimal_order").getAsInt();
        if (sum < minimal) {
            return error("Сумма заказа не может быть меньше " + minimal + " руб.");
        }
        double total = sum + extra;
        boolean discount = proxyData != null && total >= proxyData.get("min_sum").getAsDouble();
        if (discount) {
            total = total * (100 - proxyData.get("discount_percent").getAsDouble()) / 100;
        }
        if (proxy) {
            String comment = "Магазин проверил заказ: позиций " + lines.size() + " на " + money(sum + extra) + " руб."
                    + (discount ? " Скидка " + str(proxyData, "discount_percent") + "%." : "");
            return obj("comment", comment, "sum", discount ? money(total) : null);
        }
        if ("1".equals(r.param("check"))) {
            return obj("success", "Заказ можно оформить, сумма " + money(total) + " руб.", "order_id", null);
        }
        String payid = str(body, "payid");
        if (payid != null && !cardHost.takeApproved(payid, total)) {
            return error("Оплата " + payid + " не подтверждена");
        }
        int id = nextOrder++;
        orders.add(obj("id", id, "sys_order_id", String.valueOf(id), "date", today(), "stamp", stamp,
                "sid", sid(shop), "total", total, "card", card, "paid", payid != null, "payid", payid,
                "items", lines, "fields", fields, "review", null));
        return obj("success", "Заказ №" + id + " принят. Сумма: " + money(total) + " руб.", "order_id", String.valueOf(id));
    }

    private JsonObject updateOrderPay(StandInServer.Request r) {
        JsonObject order = findOrder(r.param("order_id"));
        if (order == null || !str(order, "sid").equals(r.param("sid"))) {
            return error("Заказ не найден");
        }
        if (order.get("paid").getAsBoolean()) {
            return error("Заказ №" + str(order, "id") + " уже оплачен");
        }
        String payid = r.param("payid");
        if (payid == null || !cardHost.takeApproved(payid, order.get("total").getAsDouble())) {
            return error("Оплата не подтверждена");
        }
        order.addProperty("paid", true);
        order.addProperty("payid", payid);
        return obj("success", "Заказ №" + str(order, "id") + " оплачен", "order_id", str(order, "id"));
    }

    private JsonObject findOrder(String id) {
        for (JsonObject order : orders) {
            if (str(order, "id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    /**
     * The stamp's orders (of one shop when sid is given), newest first.
     */
    private JsonArray history(String stamp, StandInServer.Request r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            if (str(order, "stamp").equals(stamp) && (r.param("sid") == null || str(order, "sid").equals(r.param("sid")))) {
                list.add(orderJson(order));
            }
        }
        return page(list, r);
    }

    private JsonObject orderJson(JsonObject order) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "sys_order_id", "date", "items", "fields", "review"}) {
            out.add(key, order.get(key));
        }
        out.add("shop", data.catalogEntry(data.shop(str(order, "sid"))));
        out.addProperty("status", order.get("paid").getAsBoolean() ? "оплачен"
                : order.get("card").getAsBoolean() ? "ожидает оплаты" : "принят");
        return out;
    }

    private JsonObject review(String stamp, StandInServer.Request r) {
        String id = r.param("sys_order_id") != null ? r.param("sys_order_id") : r.param("order_id");
        JsonObject order = findOrder(id);
        if (order == null || !str(order, "stamp").equals(stamp)) {
            return error("Заказ не найден");
        }
        if (!order.get("review").isJsonNull()) {
            return error("Отзыв на заказ №" + id + " уже оставлен");
        }
        String rating = r.param("review_rating") == null ? "default" : r.param("review_rating");
        String comment = r.param("review_comment") == null ? "" : r.param("review_comment").trim();
        if (!rating.equals("default") && !rating.equals("good") && !rating.equals("bad")) {
            return error("Неизвестная оценка " + rating);
        }
        if (comment.isEmpty() && rating.equals("default")) {
            return error("Напишите отзыв или поставьте оценку");
        }
        order.add("review", obj("review_rating", rating, "review_comment", comment));
        JsonArray list = new JsonArray();
        list.add(orderJson(order));
        return obj("orders", list);
    }

    // ---- small helpers

    /**
     * offset and limit of the request applied to a list (all from offset when no limit).
     */
    private static JsonArray page(List<JsonObject> list, StandInServer.Request r) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", Integer.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (int i = offset; i < list.size() && i - offset < limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static boolean contains(String text, String term) {
        return text != null && term != null && text.toLowerCase(RU).contains(term.trim().toLowerCase(RU));
    }

    private static double number(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    private static String sortableDate(String date) {
        String[] p = date.split("\\.");
        return p.length == 3 ? p[2] + p[1] + p[0] : date;
    }

    private static String today() {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
    }
}
