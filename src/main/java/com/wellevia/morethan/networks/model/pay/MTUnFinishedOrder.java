package com.wellevia.morethan.networks.model.pay;

/**
 * A transit-card charge order left unfinished, if any.
 */
public class MTUnFinishedOrder {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String order_id;
        /**
         * amount and isCanRecharge are ints that read 0 when absent, so a missing flag looks like
         * 0.
         */
        private int amount;
        private int isCanRecharge;

        public String getOrder_id() {
            return order_id;
        }

        public int getAmount() {
            return amount;
        }

        public int getIsCanRecharge() {
            return isCanRecharge;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "order_id='" + order_id + '\'' +
                    ", amount=" + amount +
                    ", isCanRecharge=" + isCanRecharge +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUnFinishedOrder{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
