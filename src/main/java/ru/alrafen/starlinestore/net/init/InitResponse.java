/*
 * Gson-mapped init reply that carries an error text and the stamp. getJsonString and
 * fromJsonString round-trip it, so InitTask can write it to a file and a later start can rebuild
 * it from that text.
 */
package ru.alrafen.starlinestore.net.init;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The install stamp that requests send as "stamp". A response counts as successful exactly when
 * no error string is set.
 */
public class InitResponse implements AbstractResponse, Serializable {

    /**
     * Set only by parsing. Any non-null value, even an empty one, makes isSuccess false.
     */
    private String error;

    private String stamp;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getJsonString() {
        // A new Gson is made on each call. Gson omits null fields by default, so a successful
        // response is written with only its stamp.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json, or null for an empty string; this one is left
     * unchanged.
     */
    public InitResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, InitResponse.class);
    }
}
