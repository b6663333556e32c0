/*
 * Gson-mapped reply of an address lookup. It holds an error text and a nested MapShortAddress with
 * coordinates, address line and country name.
 */
package ru.alrafen.starlinestore.net.map_address;

import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A found address; MapShortAddress is the part the model keeps: the point, the address line and
 * the country name. A response counts as successful exactly when no error string is set.
 */
public class AddressResponse implements AbstractResponse, Serializable {

    /**
     * Any non-null value, even an empty one, counts as a failure in isSuccess.
     */
    private String error;

    /**
     * Stays null when the reply has no address object, as an error reply may have, so check
     * isSuccess before using getAddress.
     */
    private MapShortAddress address;

    @Override
    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public MapShortAddress getAddress() {
        return address;
    }

    public static class MapShortAddress implements Serializable {
        /**
         * The coordinates are primitives, so a reply that leaves them out reads as 0.0 and 0.0,
         * which cannot be told apart from a real point there.
         */
        private double lat;
        private double lng;
        private String address;
        private String country;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getAddress() {
            return address;
        }

        public String getCountry() {
            return country;
        }
    }
}
