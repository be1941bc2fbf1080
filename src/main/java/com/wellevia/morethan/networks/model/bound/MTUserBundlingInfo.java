package com.wellevia.morethan.networks.model.bound;

/**
 * Reply with the band bound to the user; userBundlingInfo is null when none is bound.
 */
public class MTUserBundlingInfo {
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
         * Null both when no band is bound and when the reply has no such object, so the two cases
         * can't be told apart here.
         */
        private UserBudingInfo userBundlingInfo;

        public UserBudingInfo getUserBundlingInfo() {
            return userBundlingInfo;
        }

        /**
         * deviceType is a decimal number in a string.
         */
        public static class UserBudingInfo {
            private String authCode;
            private String macAddr;
            /**
             * To use it as a number the caller parses it, so "3" gives 3. A null or non-numeric
             * string makes Integer.parseInt throw NumberFormatException.
             */
            private String deviceType;

            public String getAuthCode() {
                return authCode;
            }

            public String getMacAddr() {
                return macAddr;
            }

            public String getDeviceType() {
                return deviceType;
            }

            @Override
            public String toString() {
                return "UserBudingInfo{" +
                        "authCode='" + authCode + '\'' +
                        ", macAddr='" + macAddr + '\'' +
                        ", deviceType='" + deviceType + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "userBundlingInfo=" + userBundlingInfo +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTUserBundlingInfo{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
