/*
 * Wraps a result code and a Data record carrying an order id string and a boolean pay-flush
 * status, all set and read through plain accessors.
 */
package com.wellevia.morethan.networks.model.pay;

public class MTPayFlushResultTFT {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String orderId;
        /**
         * A primitive boolean, so when it is never set it reads false, the same as an explicit
         * false; isPayFlushStatus cannot tell the two apart.
         */
        private boolean payFlushStatus;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public boolean isPayFlushStatus() {
            return payFlushStatus;
        }

        public void setPayFlushStatus(boolean payFlushStatus) {
            this.payFlushStatus = payFlushStatus;
        }

        @Override
        public String toString() {
            // orderId is printed inside single quotes, so an empty id shows as '' and a null one
            // as 'null'.
            return "Data{" +
                    "orderId='" + orderId + '\'' +
                    ", payFlushStatus=" + payFlushStatus +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTPayFlushResultTFT{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
