// Stand-in for the com.lid commons library (not served by any registry): the app's one SQLite
// database.
package com.lid.android.commons.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * init opens the database once per process; later calls are ignored. When the file is first
 * created its tables come from the loader's script. The DB facades reach it through
 * getInstance().getDatabase().
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static AppDatabase instance;

    private final Context context;
    private final RawResourceSchemeLoader loader;

    private AppDatabase(Context context, String dbName, RawResourceSchemeLoader loader) {
        super(context, dbName, null, VERSION);
        this.context = context;
        this.loader = loader;
    }

    public static synchronized void init(Context context, String dbName, RawResourceSchemeLoader loader) {
        if (instance == null) instance = new AppDatabase(context.getApplicationContext(), dbName, loader);
    }

    /**
     * Null until init has been called.
     */
    public static synchronized AppDatabase getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            loader.load(context, db);
        } catch (IOException e) {
            throw new SQLException("Failed to read the database scheme", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
