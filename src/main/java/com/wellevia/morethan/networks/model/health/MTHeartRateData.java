package com.wellevia.morethan.networks.model.health;

import java.util.List;

/**
 * One page of heart-rate records, newest first. dataTime is in seconds.
 */
public class MTHeartRateData {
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
         * totalCount counts records across all pages and totalPage counts pages. For example, 45
         * records at 20 a page would give 3 pages.
         */
        private int totalCount;
        private int totalPage;
        /**
         * Null when the reply has no list, so check it before iterating.
         */
        private List<HeartRate> heartRateList;

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<HeartRate> getHeartRateList() {
            return heartRateList;
        }

        public static class HeartRate {
            private int heartRate;
            /**
             * A long time count in seconds. Multiply by 1000 for milliseconds, so 1500000000
             * becomes 1500000000000.
             */
            private long dataTime;

            public int getHeartRate() {
                return heartRate;
            }

            public long getDataTime() {
                return dataTime;
            }

            @Override
            public String toString() {
                return "HeartRate{" +
                        "heartRate=" + heartRate +
                        ", dataTime=" + dataTime +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "totalCount=" + totalCount +
                    ", totalPage=" + totalPage +
                    ", heartRateList=" + heartRateList +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTHeartRateData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
