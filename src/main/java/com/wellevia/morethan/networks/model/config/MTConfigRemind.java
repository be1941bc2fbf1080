/*
 * Models a reply holding a result code and the user's reminder settings for SMS, calls,
 * disconnection and messages, each an int.
 */
package com.wellevia.morethan.networks.model.config;

public class MTConfigRemind {

    /**
     * CommonCallback sets this private int by reflection when the reply has no data, leaving data
     * null, so data must be null-checked after reading result.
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
        return "MTConfigRemind{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }

    /**
     * Same user_id and four int settings as MTConfigAll.Data.ConfigRemind, so values copy field by
     * field between the two shapes.
     */
    public static class Data {

        private String user_id;
        private int sms_remind;
        private int call_remind;
        private int disconnect_remind;
        private int msg_remind;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public int getSms_remind() {
            return sms_remind;
        }

        public void setSms_remind(int sms_remind) {
            this.sms_remind = sms_remind;
        }

        public int getCall_remind() {
            return call_remind;
        }

        public void setCall_remind(int call_remind) {
            this.call_remind = call_remind;
        }

        public int getDisconnect_remind() {
            return disconnect_remind;
        }

        public void setDisconnect_remind(int disconnect_remind) {
            this.disconnect_remind = disconnect_remind;
        }

        public int getMsg_remind() {
            return msg_remind;
        }

        public void setMsg_remind(int msg_remind) {
            this.msg_remind = msg_remind;
        }

        /**
         * Prints all five fields, quoting user_id.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "user_id='" + user_id + '\'' +
                    ", sms_remind=" + sms_remind +
                    ", call_remind=" + call_remind +
                    ", disconnect_remind=" + disconnect_remind +
                    ", msg_remind=" + msg_remind +
                    '}';
        }
    }
}
