package com.wellevia.morethan.networks.model.pay.marketing;

import java.util.List;

/**
 * Places of an activity's red packets.
 */
public class MTActivityLocationList {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when the reply has no list, so check it before iterating.
         */
        private List<LocationData> location_list;

        public List<LocationData> getLocation_list() {
            return location_list;
        }

        /**
         * location_type: 0 GPS, 1 iBeacon (then data holds the beacon).
         */
        public static class LocationData {
            private int location_id;
            private int location_type;
            /**
             * An int whose unit isn't fixed here. It reads 0 when absent.
             */
            private int range;
            /**
             * Doubles that read 0.0 when absent, so an entry without coordinates sits at 0.0, 0.0
             * rather than being marked empty. Check location_type before trusting them.
             */
            private double latitude;
            private double longitude;
            /**
             * Null for entries that carry no beacon, so check it before reading uuid, major or
             * minor.
             */
            private BeaconData data;

            public int getLocation_id() {
                return location_id;
            }

            public int getLocation_type() {
                return location_type;
            }

            public int getRange() {
                return range;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public BeaconData getData() {
                return data;
            }

            public static class BeaconData {
                /**
                 * The three values together name one beacon. In the iBeacon format, major and
                 * minor are 16-bit, from 0 to 65535, so an int holds them without loss.
                 */
                private String uuid;
                private int major;
                private int minor;

                public String getUuid() {
                    return uuid;
                }

                public int getMajor() {
                    return major;
                }

                public int getMinor() {
                    return minor;
                }

                @Override
                public String toString() {
                    return "BeaconData{" +
                            "uuid='" + uuid + '\'' +
                            ", major=" + major +
                            ", minor=" + minor +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "LocationData{" +
                        "location_id=" + location_id +
                        ", location_type=" + location_type +
                        ", range=" + range +
                        ", latitude=" + latitude +
                        ", longitude=" + longitude +
                        ", data=" + data +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "location_list=" + location_list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTActivityLocationList{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
