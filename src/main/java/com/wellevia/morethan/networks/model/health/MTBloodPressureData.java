package com.wellevia.morethan.networks.model.health;

import java.util.List;

/**
 * One page of blood-pressure records, newest first. dataTime is in seconds.
 */
public class MTBloodPressureData {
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
        private List<BloodPressure> bloodPressureList;

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<BloodPressure> getBloodPressureList() {
            return bloodPressureList;
        }

        public static class BloodPressure {
            /**
             * Both values of one reading share the one dataTime below. Each reads 0 when absent,
             * so a 0 means no value was sent, not a measured zero.
             */
            private int systolicPressure;
            private int diastolicPressure;
            /**
             * A long time count in seconds. Multiply by 1000 for milliseconds, so 1500000000
             * becomes 1500000000000, which needs a long.
             */
            private long dataTime;

            public int getSystolicPressure() {
                return systolicPressure;
            }

            public int getDiastolicPressure() {
                return diastolicPressure;
            }

            public long getDataTime() {
                return dataTime;
            }

            @Override
            public String toString() {
                return "BloodPressure{" +
                        "systolicPressure=" + systolicPressure +
                        ", diastolicPressure=" + diastolicPressure +
                        ", dataTime=" + dataTime +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "totalCount=" + totalCount +
                    ", totalPage=" + totalPage +
                    ", bloodPressureList=" + bloodPressureList +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTBloodPressureData{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
