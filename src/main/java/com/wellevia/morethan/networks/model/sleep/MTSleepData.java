/*
 * Models a sleep reply as a result code and a list of Sleep entries, one per requested window.
 * Each Sleep carries the window bounds, a SleepTotal summary and a list of SleepLog segments, each
 * segment with a type from the existing table. Every value is a getter-only int or byte, so the
 * model does no summing: the SleepTotal figures and the segment durations come as stored and are
 * not checked against each other. toString nests all the way down, so one print shows every
 * segment of every window.
 */
package com.wellevia.morethan.networks.model.sleep;

import java.util.List;

/**
 * Sleep records from the server, one per asked window. All times are in seconds.
 */
public class MTSleepData {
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
         * Null if nothing fills it, so a missing list and an empty list are different cases here.
         */
        private List<Sleep> sleep_list;

        public List<Sleep> getSleep_list() {
            return sleep_list;
        }

        public static class Sleep {
            /**
             * Bounds of the asked window; SleepTotal keeps its own begin_time and end_time apart
             * from these, and nothing here relates the two pairs.
             */
            private int start_time;
            private int end_time;
            /**
             * Null when the reply omits the summary, since no default object is created.
             */
            private SleepTotal sleep_total;
            private List<SleepLog> sleep_log;

            public int getStart_time() {
                return start_time;
            }

            public int getEnd_time() {
                return end_time;
            }

            public SleepTotal getSleep_total() {
                return sleep_total;
            }

            public List<SleepLog> getSleep_log() {
                return sleep_log;
            }

            public static class SleepTotal {
                /**
                 * Three separate counters, stored as sent; their sum is not worked out here.
                 */
                private int sleep_deep;
                private int sleep_basic;
                private int sleep_wake;
                private int begin_time;
                private int end_time;

                public int getSleep_deep() {
                    return sleep_deep;
                }

                public int getSleep_basic() {
                    return sleep_basic;
                }

                public int getSleep_wake() {
                    return sleep_wake;
                }

                public int getBegin_time() {
                    return begin_time;
                }

                public int getEnd_time() {
                    return end_time;
                }

                @Override
                public String toString() {
                    return "SleepTotal{" +
                            "sleep_deep=" + sleep_deep +
                            ", sleep_basic=" + sleep_basic +
                            ", sleep_wake=" + sleep_wake +
                            ", begin_time=" + begin_time +
                            ", end_time=" + end_time +
                            '}';
                }
            }

            /**
             * type: 0 light, 1 deep, 2 awake.
             */
            public static class SleepLog {
                private int begin_time;
                private int end_time;
                /**
                 * Stored alongside begin_time and end_time rather than derived; nothing here
                 * checks that duration equals end_time minus begin_time.
                 */
                private int duration;
                /**
                 * A byte, so comparisons with the 0, 1 and 2 codes work directly against int
                 * literals through widening.
                 */
                private byte type;

                public int getBegin_time() {
                    return begin_time;
                }

                public int getEnd_time() {
                    return end_time;
                }

                public int getDuration() {
                    return duration;
                }

                public byte getType() {
                    return type;
                }

                @Override
                public String toString() {
                    return "SleepLog{" +
                            "begin_time=" + begin_time +
                            ", end_time=" + end_time +
                            ", duration=" + duration +
                            ", type=" + type +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "Sleep{" +
                        "start_time=" + start_time +
                        ", end_time=" + end_time +
                        ", sleep_total=" + sleep_total +
                        ", sleep_log=" + sleep_log +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "sleep_list=" + sleep_list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTSleepData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
