package com.wellevia.morethan.networks.model.pay.marketing;

/**
 * Whether a red packet waits at a place (1) or not (0).
 */
public class MTCheckActivityRedPacket {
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
         * An int, not a boolean, so it reads 0 when absent. That is the same as "no red packet".
         */
        private int exist_red_packet;

        public int getExist_red_packet() {
            return exist_red_packet;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "exist_red_packet=" + exist_red_packet +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTCheckActivityRedPacket{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
