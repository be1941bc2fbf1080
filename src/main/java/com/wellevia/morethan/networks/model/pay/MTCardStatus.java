package com.wellevia.morethan.networks.model.pay;

/**
 * The user's transit card status; message explains a refusal.
 */
public class MTCardStatus {
    private int result;
    private String message;
    private Data data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Both are strings even where numeric and stay null when absent, so parse openfee before
         * using it as an amount.
         */
        private String status;
        private String openfee;

        public String getStatus() {
            return status;
        }

        public String getOpenfee() {
            return openfee;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "status='" + status + '\'' +
                    ", openfee='" + openfee + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTCardStatus{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
