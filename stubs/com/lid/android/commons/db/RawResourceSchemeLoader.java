// Stand-in for the com.lid commons library (not served by any registry): creates the database
// tables from an SQL script kept as a raw resource.
package com.lid.android.commons.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The script is read as UTF-8; lines starting with "--" are comments, statements end with ";".
 */
public class RawResourceSchemeLoader {
    private final int rawResId;

    public RawResourceSchemeLoader(int rawResId) {
        this.rawResId = rawResId;
    }

    /**
     * Runs every statement of the script on db; AppDatabase calls it when the file is created.
     */
    void load(Context context, SQLiteDatabase db) throws IOException {
        StringBuilder script = new StringBuilder();
        for (String line : readScript(context).split("\n")) {
            if (!line.trim().startsWith("--")) script.append(line).append("\n");
        }
        for (String statement : script.toString().split(";")) {
            if (statement.trim().length() > 0) db.execSQL(statement);
        }
    }

    private String readScript(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
