package com.wellevia.morethan.networks.model.bound;

/**
 * Reply to the question whether this user may bind a band.
 */
public class MTCanBundling {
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
         * A primitive boolean, so a reply without this flag reads as false, the same as "may not
         * bind".
         */
        private boolean canBundling;

        public boolean isCanBundling() {
            return canBundling;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "canBundling=" + canBundling +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTCanBundling{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
