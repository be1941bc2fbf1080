package com.wellevia.morethan.networks.model.pay.marketing;

/**
 * The user's state in an activity; 1200 means the user may take part.
 */
public class MTUserActivityStatus {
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
         * Reads 0 when absent, and 0 is not 1200, so a missing status counts as "may not take
         * part".
         */
        private int status;

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "status=" + status +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserActivityStatus{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
