/*
 * Models one page of running history: a result code, then a Data block with that page's records
 * and a total page count that tells a caller how many pages exist. Each Running_Record holds
 * run-wide figures plus a list of Detail points, and each point is a timestamped coordinate pair
 * with speed values. All fields are private and have only getters, so nothing here computes or
 * checks values. The summary figures and the points are stored side by side and are not derived
 * from each other in this code.
 */
package com.wellevia.morethan.networks.model.running;

import java.util.List;

/**
 * One page of running records, newest first.
 */
public class MTRunningRecord {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Running_Record> running_record;
        /**
         * Read by callers alongside running_record; nothing here checks it against the size of the
         * list.
         */
        private int total_page;

        public List<Running_Record> getRunning_record() {
            return running_record;
        }

        public int getTotal_page() {
            return total_page;
        }

        public static class Running_Record {
            /**
             * Declared long, unlike the int times in the sleep and sport models; no unit is fixed
             * by this code.
             */
            private long start_time;
            private long end_time;
            /**
             * Speeds are ints with no unit fixed here; avg, max and min are stored as sent, not
             * computed from details.
             */
            private int avg_speed;
            private int max_speed;
            private int min_speed;
            private long total_time;
            private int distance_m;
            /**
             * Stored as float, while distance_m is a whole number.
             */
            private float calorie;
            /**
             * Stays null when the record comes without points; getDetails hands back this same
             * list.
             */
            private List<Detail> details;

            public long getStart_time() {
                return start_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public int getAvg_speed() {
                return avg_speed;
            }

            public int getMax_speed() {
                return max_speed;
            }

            public int getMin_speed() {
                return min_speed;
            }

            public long getTotal_time() {
                return total_time;
            }

            public int getDistance_m() {
                return distance_m;
            }

            public float getCalorie() {
                return calorie;
            }

            public List<Detail> getDetails() {
                return details;
            }

            public static class Detail {
                private long node_time;
                /**
                 * Longitude is declared before latitude, so anything building a latitude-first
                 * pair such as LatLng must take the values by getter name, not by position.
                 */
                private double node_longitude;
                private double node_latitude;
                private int node_speed;
                private int node_avg_speed;
                private int node_part;

                public long getNode_time() {
                    return node_time;
                }

                public double getNode_longitude() {
                    return node_longitude;
                }

                public double getNode_latitude() {
                    return node_latitude;
                }

                public int getNode_speed() {
                    return node_speed;
                }

                public int getNode_avg_speed() {
                    return node_avg_speed;
                }

                public int getNode_part() {
                    return node_part;
                }

                @Override
                public String toString() {
                    return "Detail{" +
                            "node_time=" + node_time +
                            ", node_longitude=" + node_longitude +
                            ", node_latitude=" + node_latitude +
                            ", node_speed=" + node_speed +
                            ", node_avg_speed=" + node_avg_speed +
                            ", node_part=" + node_part +
                            '}';
                }
            }

            @Override
            public String toString() {
                // Includes the whole details list, so logging one long run prints every track
                // point.
                return "Running_Record{" +
                        "start_time=" + start_time +
                        ", end_time=" + end_time +
                        ", avg_speed=" + avg_speed +
                        ", max_speed=" + max_speed +
                        ", min_speed=" + min_speed +
                        ", total_time=" + total_time +
                        ", distance_m=" + distance_m +
                        ", calorie=" + calorie +
                        ", details=" + details +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "running_record=" + running_record +
                    ", total_page=" + total_page +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTRunningRecord{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
