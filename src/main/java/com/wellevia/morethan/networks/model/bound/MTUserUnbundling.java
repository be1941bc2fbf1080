package com.wellevia.morethan.networks.model.bound;

/**
 * Reply to an unbind: whether the band was unbound.
 */
public class MTUserUnbundling {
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
         * A primitive boolean, so a reply without this flag reads as false, the same as "not
         * unbound".
         */
        private boolean userUnbundling;

        public boolean isUserUnbundling() {
            return userUnbundling;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "userUnbundling=" + userUnbundling +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserUnbundling{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
