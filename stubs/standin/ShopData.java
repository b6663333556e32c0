package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static standin.StandInServer.obj;
import static standin.StandInServer.str;

/**
 * The stand-in's data files (read once) and the views the answers build from them: shop rows,
 * catalog subtrees, items as the app reads them, the param names of a shop.
 */
class ShopData {

    final JsonArray countries;
    final JsonArray categories;
    final JsonArray scopeOwners;
    final JsonObject about;
    final List<JsonObject> shops = new ArrayList<JsonObject>();

    ShopData(String dir) throws IOException {
        countries = read(new File(dir, "countries.json")).getAsJsonArray();
        categories = read(new File(dir, "categories.json")).getAsJsonArray();
        scopeOwners = read(new File(dir, "scopes.json")).getAsJsonArray();
        about = read(new File(dir, "about.json")).getAsJsonObject();
        File[] files = new File(dir, "shops").listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no shops in " + new File(dir).getAbsolutePath());
        }
        Arrays.sort(files);
        for (File f : files) {
            shops.add(read(f).getAsJsonObject());
        }
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static JsonObject info(JsonObject shop) {
        return shop.getAsJsonObject("info");
    }

    static String sid(JsonObject shop) {
        return str(info(shop), "sid");
    }

    JsonObject shop(String sid) {
        for (JsonObject shop : shops) {
            if (sid(shop).equals(sid)) {
                return shop;
            }
        }
        return null;
    }

    /**
     * The row of a shop in lists (search, favourites, scopes, order history).
     */
    JsonObject catalogEntry(JsonObject shop) {
        JsonObject info = info(shop);
        JsonObject row = new JsonObject();
        for (String key : new String[] {"sid", "shop_id", "company_name", "company_url", "logotype_url",
                "logotype_thumbnail", "contact_city", "contact_address", "contact_email", "contact_phone", "scope"}) {
            row.add(key, info.get(key));
        }
        row.addProperty("items_count", items(shop).size());
        return row;
    }

    // ---- catalogs and items

    static List<JsonObject> items(JsonObject shop) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : shop.getAsJsonArray("items")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * A catalog node of a shop by id, searched through the whole tree; null if none.
     */
    static JsonObject catalogNode(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (str(node, "id").equals(id)) {
                return node;
            }
            JsonObject found = catalogNode(node.getAsJsonArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    JsonObject shopOfCatalog(String catalogId) {
        for (JsonObject shop : shops) {
            if (catalogNode(shop.getAsJsonArray("catalogs"), catalogId) != null) {
                return shop;
            }
        }
        return null;
    }

    /**
     * The ids of a catalog and of all catalogs below it.
     */
    static List<String> subtreeIds(JsonObject node) {
        List<String> ids = new ArrayList<String>();
        ids.add(str(node, "id"));
        for (JsonElement child : node.getAsJsonArray("children")) {
            ids.addAll(subtreeIds(child.getAsJsonObject()));
        }
        return ids;
    }

    /**
     * The items of a catalog and of its subcatalogs.
     */
    static List<JsonObject> itemsOfCatalog(JsonObject shop, String catalogId) {
        JsonObject node = catalogNode(shop.getAsJsonArray("catalogs"), catalogId);
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (node != null) {
            List<String> ids = subtreeIds(node);
            for (JsonObject item : items(shop)) {
                if (ids.contains(str(item, "catalog"))) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * [shop, item] for an item id of any shop, or null.
     */
    JsonObject[] findItem(String id) {
        for (JsonObject shop : shops) {
            for (JsonObject item : items(shop)) {
                if (str(item, "id").equals(id)) {
                    return new JsonObject[] {shop, item};
                }
            }
        }
        return null;
    }

    /**
     * The price that is paid: the discount price when there is one.
     */
    static double price(JsonObject item) {
        String discount = str(item, "discount_price");
        return Double.parseDouble(discount != null ? discount : str(item, "price"));
    }

    /**
     * An item as the app reads it: each photo url becomes the four sizes, the catalog becomes
     * alrafen_category.
     */
    static JsonObject itemJson(JsonObject shop, JsonObject item) {
        JsonObject out = item.deepCopy();
        out.remove("catalog");
        out.addProperty("alrafen_category", str(item, "catalog"));
        out.addProperty("update", String.valueOf(shop.get("updated").getAsLong()));
        JsonArray photos = new JsonArray();
        for (JsonElement url : item.getAsJsonArray("photos")) {
            String full = url.getAsString();
            String base = full.substring(0, full.lastIndexOf('.'));
            photos.add(obj("thumbnail_url", base + "_thumb.png", "small_url", base + "_small.png",
                    "preview_url", base + "_preview.png", "url", full));
        }
        out.add("photos", photos);
        return out;
    }

    /**
     * The distinct param names of a shop, sorted; a param filter's id is its place here + 1.
     */
    static List<String> paramNames(JsonObject shop) {
        TreeSet<String> names = new TreeSet<String>();
        for (JsonObject item : items(shop)) {
            for (JsonElement p : item.getAsJsonArray("params")) {
                names.add(str(p.getAsJsonObject(), "param"));
            }
        }
        return new ArrayList<String>(names);
    }

    static String paramValue(JsonObject item, String name) {
        for (JsonElement p : item.getAsJsonArray("params")) {
            if (name.equals(str(p.getAsJsonObject(), "param"))) {
                return str(p.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    // ---- categories and scopes

    /**
     * The id and every id below it in a tree of nodes with "id" and "children".
     */
    static List<String> subtreeOf(JsonArray nodes, String id, boolean inside) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            boolean match = inside || str(node, "id").equals(id);
            if (match) {
                ids.add(str(node, "id"));
            }
            ids.addAll(subtreeOf(node.getAsJsonArray("children"), id, match));
        }
        return ids;
    }

    static boolean memberOf(JsonObject shop, String key, List<String> ids) {
        for (JsonElement e : shop.getAsJsonArray(key)) {
            if (ids.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    JsonArray scopesOf(String owner) {
        for (JsonElement e : scopeOwners) {
            if (str(e.getAsJsonObject(), "owner").equals(owner)) {
                return e.getAsJsonObject().getAsJsonArray("scopes");
            }
        }
        return new JsonArray();
    }

    /**
     * A scope tree as the app reads it: count is the number of children.
     */
    static JsonArray withCounts(JsonArray scopes) {
        JsonArray out = new JsonArray();
        for (JsonElement e : scopes) {
            JsonObject scope = e.getAsJsonObject().deepCopy();
            JsonArray children = withCounts(scope.getAsJsonArray("children"));
            scope.add("children", children);
            scope.addProperty("count", children.size());
            out.add(scope);
        }
        return out;
    }
}
