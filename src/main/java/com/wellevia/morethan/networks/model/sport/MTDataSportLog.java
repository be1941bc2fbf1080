/*
 * Models a sport-log reply: a result code, then a list in which each SportLogList entry is one
 * asked window with its bounds and its own list of SportLog items. Each SportLog is one activity
 * entry with step count, calorie, distance, start, duration and a type code from the existing
 * table. The classes only hold and print values; no totals per window are computed here.
 */
package com.wellevia.morethan.networks.model.sport;

import java.util.List;

/**
 * Sport logs from the server, one entry per asked window. Times are in seconds.
 */
public class MTDataSportLog {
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
         * Null when nothing fills it; each entry's sportLog list can also be null on its own.
         */
        private List<SportLogList> sportLogList;

        public List<SportLogList> getSportLogList() {
            return sportLogList;
        }

        public static class SportLogList {
            /**
             * Bounds of the asked window; each SportLog's begin_time is held separately and is not
             * checked to fall inside them.
             */
            private int start_time;
            private int end_time;
            private List<SportLog> sportLog;

            public int getStart_time() {
                return start_time;
            }

            public int getEnd_time() {
                return end_time;
            }

            public List<SportLog> getSportLog() {
                return sportLog;
            }

            /**
             * type: 0 walk, 1 run.
             */
            public static class SportLog {
                private int step;
                private float calorie;
                /**
                 * A float with no unit set by this code, while step is a whole count.
                 */
                private float distance;
                private int begin_time;
                private int duration;
                /**
                 * An int code, unlike the byte type in the sleep model.
                 */
                private int type;

                public int getStep() {
                    return step;
                }

                public float getCalorie() {
                    return calorie;
                }

                public float getDistance() {
                    return distance;
                }

                public int getBegin_time() {
                    return begin_time;
                }

                public int getDuration() {
                    return duration;
                }

                public int getType() {
                    return type;
                }

                @Override
                public String toString() {
                    return "SportLog{" +
                            "step=" + step +
                            ", calorie=" + calorie +
                            ", distance=" + distance +
                            ", begin_time=" + begin_time +
                            ", duration=" + duration +
                            ", type=" + type +
                            '}';
                }
            }

            @Override
            public String toString() {
                // Prints every SportLog of the window, so a busy window gives a long log line.
                return "SportLogList{" +
                        "start_time=" + start_time +
                        ", end_time=" + end_time +
                        ", sportLog=" + sportLog +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "sportLogList=" + sportLogList +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTDataSportLog{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
