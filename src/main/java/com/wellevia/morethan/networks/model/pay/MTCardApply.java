package com.wellevia.morethan.networks.model.pay;

/**
 * An order for opening a transit card.
 */
public class MTCardApply {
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
        private Order_Info_Data order_info;

        public Order_Info_Data getOrder_info() {
            return order_info;
        }

        public static class Order_Info_Data {
            private int order_amount;
            /**
             * Kept as an int, unlike the long create_time in MTConsumeOrderInfo, so the two order
             * replies can't share one reader type.
             */
            private int create_time;

            public int getOrder_amount() {
                return order_amount;
            }

            public int getCreate_time() {
                return create_time;
            }

            @Override
            public String toString() {
                return "Order_Info_Data{" +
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
        return "MTCardApply{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
