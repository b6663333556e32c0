/*
 * Holds one image file record: the file name, which doubles as the Identifiable id, and its stored
 * Last-Modified value. LastModifiedDBFacade writes and reads these two fields column for column.
 */
package ru.alrafen.starlinestore.db;

import com.lid.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A downloaded image file, a row of the LASTMODIFIED table: the file name (the id) and the
 * Last-Modified header it was downloaded with, kept as sent.
 */
public class FileItem implements Identifiable {
    private String filename;
    private String lastModified;

    @Nullable
    @Override
    public String getId() {
        return filename;
    }

    /**
     * Expects a String.
     */
    @Override
    public void setId(Object id) {
        // This writes the same field as setFilename; an id that is not a String throws
        // ClassCastException.
        this.filename = (String) id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
