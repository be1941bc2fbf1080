package com.wellevia.morethan.networks.model.pay;

/**
 * Wallet balance in fen.
 */
public class MTBalance {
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
         * A string, so parse it before doing arithmetic. 100 fen make one yuan, so "1234" is
         * 12.34.
         */
        private String balance;

        public String getBalance() {
            return balance;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "balance='" + balance + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTBalance{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
