/*
 * Plain holder for one country's id and title. Both fields are filled only by JSON parsing, since
 * nothing in the class assigns them.
 */
package ru.alrafen.starlinestore.net.country;

import java.io.Serializable;

/**
 * A country of the list: id is sent back as the country param, title is matched against the
 * user's country name.
 */
public class Country implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
