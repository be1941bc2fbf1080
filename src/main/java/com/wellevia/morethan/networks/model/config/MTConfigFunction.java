/*
 * Models a reply holding a result code and the band's locate_broadcast and raise_awake settings.
 */
package com.wellevia.morethan.networks.model.config;

public class MTConfigFunction {

    /**
     * Private int result, matching what CommonCallback sets by reflection when the reply has no
     * data.
     */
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

    @Override
    public String toString() {
        return "MTConfigEveryday{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
    /**
     * Both settings are Strings here, whereas MTConfigAll.Data.ConfigBandFunction stores them as
     * ints, so moving values between the two shapes needs an explicit conversion.
     */
    public static class Data {

            private String locate_broadcast;
            private String raise_awake;

        public String getLocate_broadcast() {
            return locate_broadcast;
        }

        public void setLocate_broadcast(String locate_broadcast) {
            this.locate_broadcast = locate_broadcast;
        }

        public String getRaise_awake() {
            return raise_awake;
        }

        public void setRaise_awake(String raise_awake) {
            this.raise_awake = raise_awake;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "locate_broadcast='" + locate_broadcast + '\'' +
                    ", raise_awake=" + raise_awake+
                    '}';
        }
    }
}
