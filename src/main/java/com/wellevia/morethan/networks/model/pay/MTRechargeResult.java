package com.wellevia.morethan.networks.model.pay;

/**
 * State of a wallet recharge order; trade_money is in fen.
 */
public class MTRechargeResult {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String order_status;
        /**
         * A string, so parse it first. 100 fen make one yuan, so "500" is 5.00.
         */
        private String trade_money;
        private String trade_time;
        private String busi_type;

        public String getOrder_status() {
            return order_status;
        }

        public String getTrade_money() {
            return trade_money;
        }

        public String getTrade_time() {
            return trade_time;
        }

        public String getBusi_type() {
            return busi_type;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "order_status='" + order_status + '\'' +
                    ", trade_money='" + trade_money + '\'' +
                    ", trade_time='" + trade_time + '\'' +
                    ", busi_type='" + busi_type + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTRechargeResult{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
