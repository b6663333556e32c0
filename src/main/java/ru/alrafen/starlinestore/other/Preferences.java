/*
 * Reads and writes user profile fields, sort order, filter id, per-shop baskets and per-mode
 * update times in the private shared preferences file "retail". Every setter opens an editor,
 * writes one key and commits it synchronously on the calling thread. The boolean result of commit
 * is ignored. Getters return fixed defaults when a key is absent.
 */
package ru.alrafen.starlinestore.other;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String EMAIL = "EMAIL";
    private static final String NAME = "NAME";
    private static final String PHONE = "PHONE";
    private static final String DELIVERY = "DELIVERY";
    private static final String SORT = "SORT";
    private static final String LAST_UPDATE = "LAST_UPDATE";
    private static final String FILTER_ID = "FILTER_ID";
    private static final String BASKET = "BASKET";

    private Activity activity;
    public SharedPreferences preferences;

    /**
     * A non-null context must be an Activity, because it is cast to one. When it is null, the
     * service supplies the preferences instead. Both paths open the same "retail" file.
     */
    public Preferences(Context context, Service service) {
        if (context != null) {
            activity = (Activity) context;
            preferences = activity.getSharedPreferences("retail", Context.MODE_PRIVATE);
        } else {
            preferences = service.getSharedPreferences("retail", Context.MODE_PRIVATE);
        }
    }

    public void setName(String name) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(NAME, name);
        ed.commit();
    }

    public String getName() {
        // Name, email, phone and delivery default to an empty string, so callers never get null
        // for these keys.
        return preferences.getString(NAME, "");
    }

    public void setEmail(String email) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(EMAIL, email);
        ed.commit();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setPhone(String phone) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(PHONE, phone);
        ed.commit();
    }

    public String getPhone() {
        return preferences.getString(PHONE, "");
    }

    public void setDelivery(String delivery) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(DELIVERY, delivery);
        ed.commit();
    }

    public String getDelivery() {
        return preferences.getString(DELIVERY, "");
    }

    public String getFilterId() {
        // Defaults to null rather than "", so callers can tell that no filter was ever chosen.
        return preferences.getString(FILTER_ID, null);
    }

    public void setFilterId(String val) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(FILTER_ID, val);
        ed.commit();
    }

    public int getSort() {
        // An unset sort order reads as 10.
        return preferences.getInt(SORT, 10);
    }

    public void setSort(int val) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(SORT, val);
        ed.commit();
    }


    public String getBasket(String shop_id) {
        // Each shop has its own key, formed as "BASKET_" plus the id. Shop "5" maps to "BASKET_5".
        // An unsaved basket returns null.
        return preferences.getString(BASKET + "_" + shop_id, null);
    }

    public void setBasket(String shop_id, String val) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString(BASKET + "_" + shop_id, val);
        ed.commit();
    }

    public long getLastUpdate(String mode) {
        // Keys are formed per mode, so mode "1" uses "LAST_UPDATE_1". A mode never stored reads as
        // 0.
        return preferences.getLong(LAST_UPDATE + "_" + mode, 0);
    }

    public void setLastUpdate(long time, String mode) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong(LAST_UPDATE + "_" + mode, time);
        ed.commit();
    }
}
