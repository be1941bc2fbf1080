/*
 * Holds a streak reply: a result code, plus the count of consecutive target-met days and the first
 * and last day as strings. The dates are kept as text, so any date arithmetic needs the caller to
 * parse them. Nothing here checks that the count matches the span between the two dates.
 */
package com.wellevia.morethan.networks.model.sport;

/**
 * Days in a row on which the step target was met; the dates are yyyy-MM-dd.
 */
public class MTDataContinuityFinishTarget {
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
         * Zero when nothing fills it, as with any unset int.
         */
        private int continuityCount;
        private String startDate;
        private String endDate;

        public int getContinuityCount() {
            return continuityCount;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "continuityCount=" + continuityCount +
                    ", startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTDataContinuityFinishTarget{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
