/*
 * Plain holder of a filter id and a chosen value; only setters exist here.
 */
package ru.alrafen.in.other;

/**
 * A value chosen in a param filter: the filter id and the value.
 */
public class FilterParam {
    private String id;
    private String value;

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
