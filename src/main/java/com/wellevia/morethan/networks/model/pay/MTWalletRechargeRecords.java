package com.wellevia.morethan.networks.model.pay;

import java.util.List;

/**
 * One page of wallet records.
 */
public class MTWalletRechargeRecords {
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
         * Null when the reply has no list, so check it before iterating.
         */
        private List<InnerData> data;
        /**
         * Counts pages, not records. It reads 0 when absent, so a caller that loops while page <
         * total_page asks for no page at all.
         */
        private int total_page;

        public List<InnerData> getData() {
            return data;
        }

        public int getTotal_page() {
            return total_page;
        }

        public static class InnerData {
            /**
             * Strings that stay null when absent. Parse them before using them as numbers.
             */
            private String trade_money;
            private String busi_type;
            private String trade_time;
            /**
             * An int that reads 0 when absent, so a 0 may mean "not sent".
             */
            private int type;

            public String getTrade_money() {
                return trade_money;
            }

            public String getBusi_type() {
                return busi_type;
            }

            public String getTrade_time() {
                return trade_time;
            }

            public int getType() {
                return type;
            }

            @Override
            public String toString() {
                return "InnerData{" +
                        "trade_money='" + trade_money + '\'' +
                        ", busi_type='" + busi_type + '\'' +
                        ", trade_time='" + trade_time + '\'' +
                        ", type=" + type +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "data=" + data +
                    ", total_page=" + total_page +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTWalletRechargeRecords{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
