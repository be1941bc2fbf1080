package com.wellevia.morethan.networks.model.health;

import java.util.List;

/**
 * One page of blood-oxygen records, newest first. dataTime is in seconds.
 */
public class MTBloodOxygenData {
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
         * Null when the reply has no list, so check it before iterating; an empty page can also
         * come as an empty list.
         */
        private List<BloodOxygen> bloodOxygenList;

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<BloodOxygen> getBloodOxygenList() {
            return bloodOxygenList;
        }

        public static class BloodOxygen {
            private int bloodOxygen;
            /**
             * A long because it is a time count. In seconds, multiply by 1000 for a millisecond
             * value: 1500000000 s becomes 1500000000000 ms, which needs a long.
             */
            private long dataTime;

            public int getBloodOxygen() {
                return bloodOxygen;
            }

            public long getDataTime() {
                return dataTime;
            }

            @Override
            public String toString() {
                return "BloodOxygen{" +
                        "bloodOxygen=" + bloodOxygen +
                        ", dataTime=" + dataTime +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "totalCount=" + totalCount +
                    ", totalPage=" + totalPage +
                    ", bloodOxygenList=" + bloodOxygenList +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTBloodOxygenData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
