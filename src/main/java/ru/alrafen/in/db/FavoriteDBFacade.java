/*
 * Reads and writes the FAVORITE table through the shared AppDatabase connection, which is looked
 * up again on every call. insertObject maps a FavoriteItem onto columns, getRecords rebuilds
 * FavoriteItem objects from a query, and deleteRecords removes rows by a where clause the caller
 * gives.
 */
package ru.alrafen.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lid.android.commons.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The FAVORITE table. Columns are the FavoriteItem fields in upper case; AppDatabase must have
 * been initialised.
 */
public class FavoriteDBFacade {

    private static final String TABLE = "FAVORITE";

    private SQLiteDatabase getDatabase() {
        return AppDatabase.getInstance().getDatabase();
    }

    /**
     * A row with the same id and shop is replaced.
     */
    public void insertObject(FavoriteItem item) {
        ContentValues values = new ContentValues();
        values.put("ID", item.getId());
        values.put("SHOP_ID", item.getShop_id());
        values.put("PRICE", item.getPrice());
        values.put("TITLE", item.getTitle());
        values.put("URL", item.getUrl());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows matching the selection, e.g. "SHOP_ID = ?" with the shop id, in insertion order.
     */
    public List<FavoriteItem> getRecords(String selection, String[] selectionArgs) {
        List<FavoriteItem> result = new ArrayList<FavoriteItem>();
        // The null projection reads every column, and ordering by ROWID returns the rows in the
        // order they were stored.
        Cursor cursor = getDatabase().query(TABLE, null, selection, selectionArgs, null, null, "ROWID");
        try {
            while (cursor.moveToNext()) {
                FavoriteItem item = new FavoriteItem();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // instead of reading index -1.
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
                item.setShop_id(cursor.getInt(cursor.getColumnIndexOrThrow("SHOP_ID")));
                item.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("PRICE")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("URL")));
                result.add(item);
            }
        } finally {
            // The close is in finally, so the cursor is released even when a column lookup throws.
            cursor.close();
        }
        return result;
    }

    public void deleteRecords(String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table; the selection args fill its ? marks in
        // order.
        getDatabase().delete(TABLE, selection, selectionArgs);
    }
}
