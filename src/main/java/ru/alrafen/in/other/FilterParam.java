package ru.alrafen.in.other;

/**
 * A value chosen in a param filter: the filter id and the value.
 */
public class FilterParam {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
