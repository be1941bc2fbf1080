/*
 * Models a reply carrying a result code and the user's daily walking target.
 */
package com.wellevia.morethan.networks.model.config;

public class MTConfigEveryday {

    /**
     * Private int named result, as CommonCallback needs for its reflective fallback; when the
     * reply has no data only this is set and data stays null.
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
     * Holds user_id and walk_target only; the sleep target that MTConfigAll.Data.ConfigEveryday
     * carries is absent here.
     */
    public static class Data {

        private String user_id;
        private int walk_target;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getWalk_target() {
            return walk_target;
        }

        public void setWalk_target(int walk_target) {
            this.walk_target = walk_target;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "user_id='" + user_id + '\'' +
                    ", walk_target=" + walk_target+
                    '}';
        }
    }
}
