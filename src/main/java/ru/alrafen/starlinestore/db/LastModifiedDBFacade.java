/*
 * Keeps the FILENAME and LASTMODIFIED pair of each downloaded image in the LASTMODIFIED table.
 * insertObject upserts one FileItem, and getRecords maps a filtered query back to FileItem
 * objects. The database comes from the AppDatabase singleton on each call.
 */
package ru.alrafen.starlinestore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lid.android.commons.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The LASTMODIFIED table, one row per image file. AppDatabase must have been initialised.
 */
public class LastModifiedDBFacade {

    private static final String TABLE = "LASTMODIFIED";

    private SQLiteDatabase getDatabase() {
        return AppDatabase.getInstance().getDatabase();
    }

    /**
     * A row with the same file name is replaced.
     */
    public void insertObject(FileItem item) {
        ContentValues values = new ContentValues();
        values.put("FILENAME", item.getFilename());
        values.put("LASTMODIFIED", item.getLastModified());
        // This replaces rather than adds only when FILENAME has a unique constraint in the table;
        // a null last-modified value is stored as NULL.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows matching the selection, e.g. "FILENAME = ? AND LASTMODIFIED = ?", in the given order.
     */
    public List<FileItem> getRecords(String selection, String[] selectionArgs, String orderBy) {
        List<FileItem> result = new ArrayList<FileItem>();
        // A null selection returns every row, and a null orderBy leaves the order to SQLite.
        Cursor cursor = getDatabase().query(TABLE, null, selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                FileItem item = new FileItem();
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing, rather than returning -1.
                item.setFilename(cursor.getString(cursor.getColumnIndexOrThrow("FILENAME")));
                item.setLastModified(cursor.getString(cursor.getColumnIndexOrThrow("LASTMODIFIED")));
                result.add(item);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor; no
            // matches give an empty list, never null.
            cursor.close();
        }
        return result;
    }
}
