/*
 * Wraps the private SharedPreferences file "retail" with typed getters and setters for user
 * details, loyalty login data, catalog filter and sort choice, and per-organization data such as
 * the basket JSON, last update time, delivery type and a shop field map. Every setter opens an
 * editor, writes one key and calls commit, which writes synchronously on the calling thread.
 * Per-organization keys are built by appending the org string to a base key. When a key is absent,
 * getters fall back to "" for most strings, null for filter id, basket and stamp, 10 for sort, and
 * 0 for last update and version.
 */
package ru.alrafen.in.other;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class Preferences {
    private Activity activity;
    public SharedPreferences preferences;

    /**
     * When ctx is non-null it is cast to Activity, so passing any other Context type throws
     * ClassCastException; when ctx is null, service must be non-null. Both branches open the same
     * "retail" file.
     */
    public Preferences(Context ctx, Service service) {
        if (ctx != null) {
            activity = (Activity) ctx;
            this.preferences = activity.getSharedPreferences("retail",
                    Context.MODE_PRIVATE);
        } else
            this.preferences = service.getSharedPreferences("retail",
                    Context.MODE_PRIVATE);
    }

    /**
     * Accepts any Context; the activity field stays null with this constructor.
     */
    public Preferences(Context ctx) {
        this.preferences = ctx.getSharedPreferences("retail", Context.MODE_PRIVATE);
    }

    public void setAddress(String address) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.ADDRESS, address);
        // commit blocks until the write is done and returns a success flag that is ignored here.
        ed.commit();
    }

    public void setPointsLogin(String login) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.POINTS_LOGIN, login);
        ed.commit();
    }

    public void setPointsPassword(String password) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.POINTS_PASSWORD, password);
        ed.commit();
    }

    /**
     * Returns an empty HashMap when nothing is stored for org. Otherwise Gson reads the stored
     * JSON into a plain Map, so keys come back as strings and numbers as Double, e.g. a saved
     * {1=5} is read back as {"1"=5.0}.
     */
    public Map<String, Object> getShopParams(String org) {
        Map<String, Object> params = new HashMap();
        if (preferences.contains(Preferences.SHOP_FIELDS + org)) {
            String fields = preferences.getString(Preferences.SHOP_FIELDS + org,
                    null);
            Gson gson = new Gson();
            params = gson.fromJson(fields, Map.class);
        }
        return params;
    }

    /**
     * Gson writes the Integer keys as JSON strings; for org "12" the JSON goes under key
     * "SHOP_12", with no separator, unlike the other per-org keys.
     */
    public void setShopParams(String org, Map<Integer, Object> params) {
        Editor ed = preferences.edit();
        Gson gson = new Gson();
        String fields = gson.toJson(params);
        ed.putString(Preferences.SHOP_FIELDS + org, fields);
        ed.commit();
    }

    public String getAddress() {
        return preferences.getString(Preferences.ADDRESS, "");
    }

    public String getPointsLogin() {
        return preferences.getString(Preferences.POINTS_LOGIN, "");
    }

    public String getPointsPassword() {
        return preferences.getString(Preferences.POINTS_PASSWORD, "");
    }

    public void setName(String name) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.NAME, name);
        ed.commit();
    }

    public String getName() {
        return preferences.getString(Preferences.NAME, "");
    }

    public void setEmail(String email) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.EMAIL, email);
        ed.commit();
    }

    public String getEmail() {
        return preferences.getString(Preferences.EMAIL, "");
    }

    public void setPhone(String phone) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.PHONE, phone);
        ed.commit();
    }

    public String getPhone() {
        return preferences.getString(Preferences.PHONE, "");
    }

    public void setDelivery(String delivery) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.DELIVERY, delivery);
        ed.commit();
    }

    public String getDelivery() {
        return preferences.getString(Preferences.DELIVERY, "");
    }

    public String getFilterId() {
        // A null default lets callers tell "no filter chosen" apart from an empty id.
        return preferences.getString(Preferences.FILTER_ID, null);
    }

    public void setFilterId(String id) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.FILTER_ID, id);
        ed.commit();
    }

    public int getSort() {
        return preferences.getInt(Preferences.SORT, 10);
    }

    public void setSort(int sort) {
        Editor ed = preferences.edit();
        ed.putInt(Preferences.SORT, sort);
        ed.commit();
    }

    public String getBasket(String org) {
        // For org "12" the key is "BASKET_12"; null means no basket has been saved for that
        // organization.
        return preferences.getString(Preferences.BASKET + "_" + org, null);
    }

    public void setBasket(String org, String basketJson) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.BASKET + "_" + org, basketJson);
        ed.commit();
    }

    public long getLastUpdate(String org) {
        // Returns 0 when this organization has never been updated, which compares as older than
        // any real timestamp.
        return preferences.getLong(Preferences.LAST_UPDATE + "_" + org, 0);
    }

    public void setLastUpdate(long lastUpdate, String org) {
        Editor ed = preferences.edit();
        ed.putLong(Preferences.LAST_UPDATE + "_" + org, lastUpdate);
        ed.commit();
    }

    public String getStamp() {
        return preferences.getString(Preferences.STAMP, null);
    }

    public void setStamp(String stamp) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.STAMP, stamp);
        ed.commit();
    }

    public int getLastVersion() {
        return preferences.getInt(Preferences.LAST_VERSION, 0);
    }

    public void setLastVersion(int version) {

        Editor ed = preferences.edit();
        ed.putInt(Preferences.LAST_VERSION, version);
        ed.commit();
    }

    public void setDeliveryType(String delivery, String org) {
        Editor ed = preferences.edit();
        ed.putString(Preferences.DELIVERY_TYPE + "_" + org, delivery);
        ed.commit();
    }

    public String getDeliveryType(String org) {
        return preferences.getString(Preferences.DELIVERY_TYPE + "_" + org, "");
    }

    /**
     * Base key names; the per-org values of BASKET, LAST_UPDATE and DELIVERY_TYPE get "_" plus the
     * org appended, SHOP_FIELDS gets the org appended directly.
     */
    private static final String SHOP_FIELDS = "SHOP_";
    private static final String ADDRESS = "ADDRESS";
    private static final String POINTS_LOGIN = "POINTS_LOGIN";
    private static final String POINTS_PASSWORD = "POINTS_PASSWORD";

    private static final String FILTER_PARAM = "FILTER_PARAM";
    private static final String FILTER_ID = "FILTER_ID";

    private static final String LAST_UPDATE = "LAST_UPDATE";

    private static final String STAMP = "STAMP";
    private static final String NAME = "NAME";
    private static final String EMAIL = "EMAIL";
    private static final String PHONE = "PHONE";
    private static final String DELIVERY = "DELIVERY";

    private static final String SORT = "SORT";

    private static final String BASKET = "BASKET";
    private static final String LAST_VERSION = "LAST_VERSION";
    private static final String DELIVERY_TYPE = "DELIVERY_TYPE";
}
