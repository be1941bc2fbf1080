/*
 * Models the full device-settings reply: an int result code plus a Data holder grouping reminder,
 * daily target, band function, alarm, sedentary and app-reminder settings. Every type is a plain
 * mutable bean whose field names act as the JSON keys when filled by Gson. ConfigSedentary and
 * ConfigClock each turn their run_week digit string into a packed weekday byte through
 * AttrUtil.getRepeatBool2Byte, the reverse direction of networks.beans.ConfigClock.formatRepeat.
 */
package com.wellevia.morethan.networks.model.config;

import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.List;

public class MTConfigAll {

    /**
     * Declared here as a private int named result, which is what CommonCallback needs to set it by
     * reflection when a reply carries no data; in that case data stays null.
     */
    private int result;
    /**
     * Null when the reply had no data object, so check it before reaching into any settings
     * section.
     */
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

    /**
     * Nests Data.toString, so the log shows only the sections that method prints.
     */
    @Override
    public String toString() {
        return "MTConfigAll{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }

    /**
     * Any section the reply does not supply stays null.
     */
    public static class Data {

        private ConfigRemind config_remind;

        private ConfigEveryday config_everyday;
        /**
         * Gson fills fields by name, so the key read here is config_band_function, although the
         * accessors are named getConfig_function and setConfig_function.
         */
        private ConfigBandFunction config_band_function;

        /**
         * The simple name resolves to the nested Data.ConfigClock, not networks.beans.ConfigClock;
         * the nested one has a String clock_id and a user_id, while the bean has an int id and no
         * owner.
         */
        private List<ConfigClock> config_clock;

        private ConfigSedentary config_sedentary;

        private ConfigBandAppRemind config_app_remind;

        public ConfigRemind getConfig_remind() {
            return config_remind;
        }

        public void setConfig_remind(ConfigRemind config_remind) {
            this.config_remind = config_remind;
        }

        public ConfigSedentary getConfig_sedentary() {
            return config_sedentary;
        }

        public void setConfig_sedentary(ConfigSedentary config_sedentary) {
            this.config_sedentary = config_sedentary;
        }

        public ConfigEveryday getConfig_everyday() {
            return config_everyday;
        }

        public void setConfig_everyday(ConfigEveryday config_everyday) {
            this.config_everyday = config_everyday;
        }

        public List<ConfigClock> getConfig_clock() {
            return config_clock;
        }

        public void setConfig_clock(List<ConfigClock> config_clock) {
            this.config_clock = config_clock;
        }

        public ConfigBandFunction getConfig_function() {
            return config_band_function;
        }

        public void setConfig_function(ConfigBandFunction config_function) {
            this.config_band_function = config_function;
        }

        public ConfigBandAppRemind getConfig_app_remind() {
            return config_app_remind;
        }

        public void setConfig_app_remind(ConfigBandAppRemind config_app_remind) {
            this.config_app_remind = config_app_remind;
        }

        /**
         * Prints only the remind, sedentary, everyday and clock sections; band function and
         * app-reminder settings never appear in this output.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "config_remind=" + config_remind +
                    ", config_sedentary=" + config_sedentary +
                    ", config_everyday=" + config_everyday +
                    ", config_clock=" + config_clock +
                    '}';
        }

        /**
         * Wraps only a list of strings and has no toString of its own.
         */
        public static class ConfigBandAppRemind {
            private List<String> support_app_list;

            public List<String> getSupport_app_list() {
                return support_app_list;
            }

            public void setSupport_app_list(List<String> support_app_list) {
                this.support_app_list = support_app_list;
            }
        }

        /**
         * Both settings are ints here, whereas MTConfigFunction.Data holds the same two names as
         * Strings.
         */
        public static class ConfigBandFunction {
            private int locate_broadcast;
            private int raise_awake;

            public int getLocate_broadcast() {
                return locate_broadcast;
            }

            public void setLocate_broadcast(int locate_broadcast) {
                this.locate_broadcast = locate_broadcast;
            }

            public int getRaise_awake() {
                return raise_awake;
            }

            public void setRaise_awake(int raise_awake) {
                this.raise_awake = raise_awake;
            }

            @Override
            public String toString() {
                return "ConfigBandFunction{" +
                        "locate_broadcast=" + locate_broadcast+"\'"+
                        ", raise_awake=" + raise_awake+
                        '}';
            }
        }

        /**
         * Same fields and types as MTConfigRemind.Data, nested here for the combined reply.
         */
        public static class ConfigRemind {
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

            @Override
            public String toString() {
                return "ConfigRemind{" +
                        "user_id='" + user_id + '\'' +
                        ", sms_remind=" + sms_remind +
                        ", call_remind=" + call_remind +
                        ", disconnect_remind=" + disconnect_remind +
                        ", msg_remind=" + msg_remind +
                        '}';
            }
        }

        /**
         * Sedentary settings: a run_week digit string plus int run_daybegin, run_dayend,
         * run_status and check_time, all stored as given with no check that begin precedes end.
         */
        public static class ConfigSedentary {
            private String user_id;
            private String run_week;
            private int run_daybegin;
            private int run_dayend;
            private int run_status;
            private int check_time;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getRun_week() {
                return run_week;
            }

            public void setRun_week(String run_week) {
                this.run_week = run_week;
            }

            public int getRun_daybegin() {
                return run_daybegin;
            }

            public void setRun_daybegin(int run_daybegin) {
                this.run_daybegin = run_daybegin;
            }

            public int getRun_dayend() {
                return run_dayend;
            }

            public void setRun_dayend(int run_dayend) {
                this.run_dayend = run_dayend;
            }

            public int getRun_status() {
                return run_status;
            }

            public void setRun_status(int run_status) {
                this.run_status = run_status;
            }

            public int getCheck_time() {
                return check_time;
            }

            public void setCheck_time(int check_time) {
                this.check_time = check_time;
            }

            /**
             * Entry i is true when run_week contains the digit i+1 anywhere, so order and repeats
             * don't matter: "531" and "135" both set entries 0, 2 and 4; other characters are
             * ignored, and a null run_week gives seven false entries before
             * AttrUtil.getRepeatBool2Byte packs them.
             */
            public byte formatRepeat() {
                boolean[] repeat = new boolean[7];
                if (run_week != null) {
                    for (int i = 0; i < 7; i++) {
                        repeat[i] = run_week.contains("" + (i + 1));
                    }
                }
                return AttrUtil.getRepeatBool2Byte(repeat);
            }

            @Override
            public String toString() {
                return "ConfigSedentary{" +
                        "user_id='" + user_id + '\'' +
                        ", run_week='" + run_week + '\'' +
                        ", run_daybegin='" + run_daybegin + '\'' +
                        ", run_dayend=" + run_dayend +
                        ", run_status=" + run_status +
                        ", check_time=" + check_time +
                        '}';
            }
        }

        /**
         * Daily walk and sleep targets; MTConfigEveryday.Data carries only walk_target.
         */
        public static class ConfigEveryday {
            private String user_id;
            private int walk_target;
            private int sleep_target;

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

            public int getSleep_target() {
                return sleep_target;
            }

            public void setSleep_target(int sleep_target) {
                this.sleep_target = sleep_target;
            }

            @Override
            public String toString() {
                return "ConfigEveryday{" +
                        "user_id='" + user_id + '\'' +
                        ", walk_target=" + walk_target+"\'"+
                        ", sleep_target="+ sleep_target+
                        '}';
            }
        }

        /**
         * Alarm entry in the shape the combined reply delivers, with a user_id and a String
         * clock_id.
         */
        public static class ConfigClock {
            private String clock_id;
            private String user_id;
            private int clock_time;
            private String run_week;
            private int run_status;

            public String getClock_id() {
                return clock_id;
            }

            public void setClock_id(String clock_id) {
                this.clock_id = clock_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public int getClock_time() {
                return clock_time;
            }

            public void setClock_time(int clock_time) {
                this.clock_time = clock_time;
            }

            public String getRun_week() {
                return run_week;
            }

            public void setRun_week(String run_week) {
                this.run_week = run_week;
            }

            public int getRun_status() {
                return run_status;
            }

            public void setRun_status(int run_status) {
                this.run_status = run_status;
            }

            /**
             * Same conversion as ConfigSedentary.formatRepeat: "27" marks entries 1 and 6, and an
             * empty or null run_week yields an all-false array for AttrUtil.
             */
            public byte formatRepeat() {
                boolean[] repeat = new boolean[7];
                if (run_week != null) {
                    for (int i = 0; i < 7; i++) {
                        repeat[i] = run_week.contains("" + (i + 1));
                    }
                }
                return AttrUtil.getRepeatBool2Byte(repeat);
            }

            @Override
            public String toString() {
                return "ConfigClock{" +
                        "clock_id='" + clock_id + '\'' +
                        ", user_id='" + user_id + '\'' +
                        ", clock_time=" + clock_time +
                        ", run_week='" + run_week + '\'' +
                        ", run_status=" + run_status +
                        '}';
            }
        }
    }
}
