package ru.alrafen.starlinestore.net.map_address;

/**
 * A found address; MapShortAddress is the part the model keeps: the point, the address line and
 * the country name.
 */
public class AddressResponse {

    public static class MapShortAddress {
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
