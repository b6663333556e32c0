/*
 * Reply to the push setting request and also its saved copy. save writes the object as Gson JSON
 * to SETTINGS_PUSH_JSON_FILE, and load reads that file back into a new instance. SettingsReceiver
 * saves each successful reply, so the file holds the last value the server confirmed.
 */
package ru.alrafen.starlinestore.net.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.other.AlrafenUtils;

/**
 * The push setting as the server confirmed it, kept in SETTINGS_PUSH_JSON_FILE. A response
 * counts as successful exactly when no error string is set.
 */
public class SettingsResponse implements AbstractResponse, Serializable, NetConstants {

    private String error;

    /**
     * False by default, both in a new object and when the JSON lacks the key.
     */
    private boolean push;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public boolean isPush() {
        return push;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        // Gson writes both fields and leaves out a null error.
        return gson.toJson(this);
    }

    public void save(Context context) {
        AlrafenUtils.writeToFile(getJsonString(), SETTINGS_PUSH_JSON_FILE, context);
    }

    /**
     * The last saved setting, or null when none was saved.
     */
    public static SettingsResponse load(Context context) {
        String json = AlrafenUtils.readFromFile(SETTINGS_PUSH_JSON_FILE, context);
        if (json.equals("")) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, SettingsResponse.class);
    }
}
