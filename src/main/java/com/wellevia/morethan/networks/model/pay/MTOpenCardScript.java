package com.wellevia.morethan.networks.model.pay;

import java.util.List;

/**
 * APDUs that open a transit card.
 */
public class MTOpenCardScript {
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
         * Each entry is one command string, kept in the order the reply gives them. The list is
         * null when absent.
         */
        private List<String> apduList;

        public List<String> getApduList() {
            return apduList;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "apduList=" + apduList +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTOpenCardScript{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
