package com.wellevia.morethan.networks.model.account;

/**
 * Reply to an avatar upload: the address of the stored image.
 */
public class MTUserHead {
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
         * Null when absent; check getData() for null before reading this.
         */
        private String imageurl;

        public String getImageurl() {
            return imageurl;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "imageurl='" + imageurl + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserHead{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
