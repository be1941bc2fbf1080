package com.wellevia.morethan.networks.model.pay.marketing;

import java.util.List;

/**
 * Marketing activities running now.
 */
public class MTCurrentActivityList {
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
         * Null when the reply has no list, and possibly empty when no activity is running, so
         * check both before iterating.
         */
        private List<ActivityData> activity_list;

        public List<ActivityData> getActivity_list() {
            return activity_list;
        }

        public static class ActivityData {
            private int activity_id;
            /**
             * Null when absent, so check it before loading the page.
             */
            private String activity_url;
            /**
             * A long time count, 0 when absent. Its unit isn't fixed here, so check it against the
             * other times before comparing.
             */
            private long end_time;

            public int getActivity_id() {
                return activity_id;
            }

            public String getActivity_url() {
                return activity_url;
            }

            public long getEnd_time() {
                return end_time;
            }

            @Override
            public String toString() {
                return "ActivityData{" +
                        "activity_id=" + activity_id +
                        ", activity_url='" + activity_url + '\'' +
                        ", end_time=" + end_time +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "activity_list=" + activity_list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTCurrentActivityList{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
