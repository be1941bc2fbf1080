package com.wellevia.morethan.networks.model.pay;

/**
 * A transit-card charge order as the server keeps it.
 */
public class MTConsumeOrderInfo {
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
         * Null when the reply has no order_info object.
         */
        private OrderInfo order_info;

        public OrderInfo getOrder_info() {
            return order_info;
        }

        public static class OrderInfo {
            /**
             * An int that reads 0 when absent, so 0 can't be told from a missing amount.
             */
            private int order_amount;
            /**
             * A long here, while MTCardApply keeps its create_time as an int.
             */
            private long create_time;

            public int getOrder_amount() {
                return order_amount;
            }

            public long getCreate_time() {
                return create_time;
            }

            @Override
            public String toString() {
                return "OrderInfo{" +
                        "order_amount=" + order_amount +
                        ", create_time=" + create_time +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "order_info=" + order_info +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTConsumeOrderInfo{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
