/*
 * Keeps the recently opened shops as an ordered list of sids in memory, mirrored to shared
 * preferences as a JSON array, while each shop's data goes through HistoryDBFacade.
 * loadHistoryList must run first to fill the list from preferences. Until then the list is empty,
 * and any save would overwrite the stored list with only the new entries. saveToHistory and
 * removeFromHistory change the list and the table together, then write the whole list back.
 */
package ru.alrafen.starlinestore.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.alrafen.starlinestore.db.HistoryDBFacade;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.favorite.FavoriteResponse;
import ru.alrafen.starlinestore.net.popular.Catalog;
import ru.alrafen.starlinestore.net.popular.PopularResponse;

/**
 * The shops opened last: their sids, oldest first, at most HISTORY_SIZE, kept in preferences
 * under HISTORY. The shop data lies in the HISTORY table; a sid is listed only with its row.
 */
public class History implements NetConstants {

    private final Context context;
    private List<String> sids = new ArrayList<String>();

    public History(Context context) {
        this.context = context;
    }

    public void loadHistoryList() {
        // A fresh list on every load, so loading twice never doubles entries. With no stored key
        // the list stays empty.
        sids = new ArrayList<String>();
        String json = getPreferences().getString(HISTORY, null);
        if (json != null) {
            // Arrays.asList gives a fixed-size view, so it is copied into the ArrayList, which the
            // later remove and add calls need.
            sids.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
        }
    }

    public int getLength() {
        return sids.size();
    }

    /**
     * The sid at index; the newest is at getLength() - 1.
     */
    public String get(int index) {
        return sids.get(index);
    }

    /**
     * Moves sid to the newest place. The shop is taken from favorites, else from search (either
     * may be null); when neither has it, the saved row is kept, and without one nothing is added.
     */
    public void saveToHistory(String sid, FavoriteResponse favorites, PopularResponse search) {
        Catalog catalog = null;
        if (favorites != null && favorites.getFavorites() != null) {
            catalog = favorites.getFavoriteById(sid);
        }
        if (catalog == null && search != null) {
            catalog = search.getCatalogBySid(sid);
        }
        HistoryDBFacade historyDBFacade = new HistoryDBFacade();
        if (catalog != null) {
            historyDBFacade.insertObject(catalog);
        } else if (historyDBFacade.getSingleRecord(sid) == null) {
            return;
        }
        // Removing before adding moves a sid that is already listed to the end instead of
        // duplicating it. For example, saving a into [a, b, c] gives [b, c, a].
        sids.remove(sid);
        sids.add(sid);
        // the oldest shops beyond the cap are dropped with their rows
        while (sids.size() > HISTORY_SIZE) {
            // Each pass takes index 0, the oldest sid, and deletes its row.
            historyDBFacade.deleteRecord(sids.remove(0));
        }
        saveHistoryList();
    }

    public void removeFromHistory(String sid) {
        sids.remove(sid);
        // The row is deleted even when the sid was not in the list.
        new HistoryDBFacade().deleteRecord(sid);
        saveHistoryList();
    }

    private void saveHistoryList() {
        // The whole list is serialized each time; apply writes it in the background.
        getPreferences().edit().putString(HISTORY, new Gson().toJson(sids)).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
    }
}
