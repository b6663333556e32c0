/*
 * Holds the info-page reply and offers lookup by id, plus a round trip through JSON with Gson. The
 * static lookup works on any page array, so a caller holding only an array can search it without a
 * response object. getJsonString and fromJsonString turn a whole response into text and back.
 */
package ru.alrafen.in.net.info_page;

import com.google.gson.Gson;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Info pages of the shop with their HTML content. A response counts as successful when no error
 * string is set.
 */
public class InfoPageResponse implements AbstractResponse, Serializable {

    private String error;

    /**
     * The underscore name matches the JSON key, because Gson maps fields by name; renaming it
     * changes what is serialized and parsed.
     */
    private InfoPage[] info_pages;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Linear search by id that returns null when no page matches.
     */
    public InfoPage getInfoPageById(int id) {
        return getInfoPageById(info_pages, id);
    }

    /**
     * A null array yields null, and with duplicate ids the first match in array order wins. A null
     * element would throw when its id is read.
     */
    public static InfoPage getInfoPageById(InfoPage[] pages, int id) {
        if (pages != null) {
            for (InfoPage page : pages) {
                if (page.getId() == id) {
                    return page;
                }
            }
        }
        return null;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        // Serializes every field, including error; Gson leaves out null fields by default.
        return gson.toJson(this);
    }

    /**
     * Returns a new instance parsed from json and leaves this one unchanged.
     */
    public InfoPageResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, InfoPageResponse.class);
    }

    /**
     * An info page. last_update is the time the page last changed; the shop data lists the pages
     * without their content.
     */
    public static class InfoPage implements Serializable {
        private int id;
        private String title;
        private String content;
        private long last_update;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public long getLast_update() {
            return last_update;
        }
    }
}
