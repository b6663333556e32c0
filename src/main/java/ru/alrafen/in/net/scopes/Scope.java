/*
 * Read-only item of the scope tree: id, name and image have getters only, and being Serializable
 * it can travel inside an Intent or Bundle.
 */
package ru.alrafen.in.net.scopes;

import java.io.Serializable;

/**
 * A scope (a city or a kind of shops) with its name and picture url.
 */
public class Scope implements Serializable {
    private long id;
    private String name;
    private String image;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
