package com.wellevia.morethan.networks.model.account;

/**
 * Reply with the user's mobile and profile. sex is in the server's code (NetConfig.GIRL 1,
 * NetConfig.BOY 2); the app's own code is 1 male, 2 female.
 */
public class MTUserInfo {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String mobile;
        /**
         * Null when the reply has no user_info, so callers check it before reading any profile
         * field.
         */
        private UserInfo user_info;

        public String getMobile() {
            return mobile;
        }

        public UserInfo getUser_info() {
            return user_info;
        }

        public static class UserInfo {
            private String user_icon;
            private String nickname;
            /**
             * The birth date comes as three separate ints, not one date value; each reads 0 when
             * absent.
             */
            private int birth_year;
            private int birth_month;
            private int birth_day;
            /**
             * Holds the raw server value, so pass it through formatSexServer2Local before showing
             * it or storing it as the app's code.
             */
            private int sex;
            private int height;
            private int weight;

            public String getUser_icon() {
                return user_icon;
            }

            public String getNickname() {
                return nickname;
            }

            public int getBirth_year() {
                return birth_year;
            }

            public int getBirth_month() {
                return birth_month;
            }

            public int getBirth_day() {
                return birth_day;
            }

            public int getSex() {
                return sex;
            }

            public int getHeight() {
                return height;
            }

            public int getWeight() {
                return weight;
            }

            /**
             * Server code to the app's: BOY gives 1 (male), GIRL gives 2 (female), anything else 1.
             */
            public static int formatSexServer2Local(int sex) {
                // Only 1 maps to 2. For example, 1 gives 2, 2 gives 1, and a missing value 0 also
                // gives 1. A server 0 therefore comes back as 2 after formatSexLocal2Server, so
                // the two helpers are inverses only for 1 and 2.
                return sex == 1 ? 2 : 1;
            }

            /**
             * The app's code to the server's: 2 (female) gives GIRL, anything else BOY.
             */
            public static int formatSexLocal2Server(int sex) {
                // Only 2 maps to 1. For example, local 2 gives 1, local 1 gives 2, and local 0
                // also gives 2, the same as male.
                return sex == 2 ? 1 : 2;
            }

            @Override
            public String toString() {
                return "UserInfo{" +
                        "user_icon='" + user_icon + '\'' +
                        ", nickname='" + nickname + '\'' +
                        ", birth_year=" + birth_year +
                        ", birth_month=" + birth_month +
                        ", birth_day=" + birth_day +
                        ", sex=" + sex +
                        ", height=" + height +
                        ", weight=" + weight +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "mobile='" + mobile + '\'' +
                    ", user_info=" + user_info +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserInfo{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
