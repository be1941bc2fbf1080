package com.wellevia.morethan.networks.model.pay;

/**
 * A transit-card charge order and the APDUs to send to the card, separated by ';'.
 */
public class MTSpaceCharge {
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
         * Split on ';' to get the separate commands. For example, "A;B".split(";") gives "A" and
         * "B", and a trailing ';' adds no empty entry because String.split drops trailing empty
         * strings.
         */
        private String apdu;

        public String getOrder_id() {
            return order_id;
        }

        public String getApdu() {
            return apdu;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "order_id='" + order_id + '\'' +
                    ", apdu='" + apdu + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTSpaceCharge{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
