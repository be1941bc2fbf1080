/*
 * Holds a result code and a Data record with a synchro_time int, an int step total, and float
 * calorie and distance totals. Nothing is derived here; each field is stored and returned exactly
 * as set, and getData returns null until a Data is supplied.
 */
package com.wellevia.morethan.networks.model.sport;

public class MTDataSportSt {
    private int result;
    private Data data;

    public static class Data{
        private int synchro_time;
        private int total_step;
        /**
         * Floats, unlike the int step count, so fractional totals are kept; toString uses Java's
         * float formatting, so 12.5 prints as 12.5 and 100 prints as 100.0.
         */
        private float total_calorie;
        private float total_distance;

        public int getSynchro_time() {
            return synchro_time;
        }

        public void setSynchro_time(int synchro_time) {
            this.synchro_time = synchro_time;
        }

        public int getTotal_step() {
            return total_step;
        }

        public void setTotal_step(int total_step) {
            this.total_step = total_step;
        }

        public float getTotal_calorie() {
            return total_calorie;
        }

        public void setTotal_calorie(float total_calorie) {
            this.total_calorie = total_calorie;
        }

        public float getTotal_distance() {
            return total_distance;
        }

        public void setTotal_distance(float total_distance) {
            this.total_distance = total_distance;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "synchro_time=" + synchro_time +
                    ", total_step=" + total_step +
                    ", total_calorie=" + total_calorie +
                    ", total_distance=" + total_distance +
                    '}';
        }
    }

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

    @Override
    public String toString() {
        // Nests Data.toString, so the whole record logs on one line.
        return "MTDataSportSt{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
