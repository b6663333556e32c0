/*
 * Writes a placed order into the BASKET table through the shared AppDatabase connection, copying
 * each BasketItem field into the column of the same name in upper case.
 */
package ru.alrafen.in.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lid.android.commons.db.AppDatabase;

/**
 * The BASKET table of placed orders. Columns are the BasketItem fields in upper case;
 * AppDatabase must have been initialised.
 */
public class BasketDBFacade {

    private static final String TABLE = "BASKET";

    /**
     * A row with the same id is replaced.
     */
    public void insertObject(BasketItem item) {
        ContentValues values = new ContentValues();
        // getId is a nullable Long, and a null id is put into ContentValues as SQL NULL.
        values.put("ID", item.getId());
        values.put("JSONSTRING", item.getJsonString());
        values.put("DATE", item.getDate());
        values.put("SHOP_ID", item.getShop_id());
        AppDatabase.getInstance().getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
