/*
 * Carries the service's contact details as parsed from JSON, plus an error string that decides
 * success. The fields have getters only, so Gson fills them by reflection. getJsonString and
 * fromJsonString round-trip the whole object through Gson, error field included.
 */
package ru.alrafen.starlinestore.net.about;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Contacts of the service: mail, phone and site. A response counts as successful exactly when no
 * error string is set.
 */
public class AboutResponse implements AbstractResponse, Serializable {

    private String error;

    private String email;
    private String phone;
    private String url;

    @Override
    public boolean isSuccess() {
        // JSON with no error key, or an explicit null, counts as success even if every contact
        // field is missing.
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return getError();
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        // A default Gson leaves out null fields, so a successful response writes no error key.
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    public AboutResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AboutResponse.class);
    }
}
