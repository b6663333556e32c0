/*
 * Stores shops in the HISTORY table keyed by SID. The whole Catalog is serialised with Gson into
 * the JSONSTRING column and parsed back on read. Each call fetches the database from the
 * AppDatabase singleton, so no handle is held between calls.
 */
package ru.alrafen.starlinestore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lid.android.commons.db.AppDatabase;

import ru.alrafen.starlinestore.net.popular.Catalog;

/**
 * The HISTORY table: the shops of the shop history, one row per sid with the Catalog as JSON.
 * AppDatabase must have been initialised.
 */
public class HistoryDBFacade {

    private static final String TABLE = "HISTORY";

    private SQLiteDatabase getDatabase() {
        return AppDatabase.getInstance().getDatabase();
    }

    /**
     * A row with the same sid is replaced.
     */
    public void insertObject(Catalog catalog) {
        ContentValues values = new ContentValues();
        values.put("SID", catalog.getSid());
        // Gson stores fields under their names, so if a Catalog field is renamed, rows written
        // earlier leave that field unset when read back.
        values.put("JSONSTRING", new Gson().toJson(catalog));
        // CONFLICT_REPLACE replaces rather than adds only if SID has a unique or primary-key
        // constraint in the table.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The shop saved under this sid, or null.
     */
    public Catalog getSingleRecord(String sid) {
        Cursor cursor = getDatabase().query(TABLE, new String[]{"JSONSTRING"}, "SID = ?", new String[]{sid},
                null, null, null);
        try {
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                return new Gson().fromJson(cursor.getString(0), Catalog.class);
            }
        } finally {
            // Closed in finally, so the cursor is released even when JSON parsing throws.
            cursor.close();
        }
        return null;
    }

    public void deleteRecord(String sid) {
        getDatabase().delete(TABLE, "SID = ?", new String[]{sid});
    }
}
