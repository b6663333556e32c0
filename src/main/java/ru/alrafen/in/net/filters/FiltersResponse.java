/*
 * Data holder for a catalog's filters. The error field decides success; price_filter gives the
 * price range as floats; each ParamFilter pairs a param id and title with the Value entries found
 * among the items. Apart from error, the fields have only getters, so their values come from
 * parsing.
 */
package ru.alrafen.in.net.filters;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Filters of a catalog: a price range and filters by param values. Either part may be null.
 */
public class FiltersResponse implements AbstractResponse, Serializable {

    private String error;

    private PriceFilter price_filter;
    private ParamFilter[] param_filters;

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

    public PriceFilter getPrice_filter() {
        return price_filter;
    }

    public ParamFilter[] getParam_filters() {
        return param_filters;
    }

    /**
     * The lowest and highest price of the catalog.
     */
    public static class PriceFilter implements Serializable {
        /**
         * A float keeps about seven significant digits, so large prices with fractional parts can
         * lose their last digits.
         */
        private float start;
        private float end;

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }
    }

    /**
     * A param (e.g. "Цвет") with the values its items have.
     */
    public static class ParamFilter implements Serializable {
        private int id;
        private String title;
        /**
         * Stays null when parsing supplies no values for the param.
         */
        private Value[] values;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Value[] getValues() {
            return values;
        }
    }

    public static class Value implements Serializable {
        /**
         * Each value is kept as a string, whatever the param.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }
}
