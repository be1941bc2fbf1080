/*
 * Holds the register or login reply: a result code and a nested Data with the user id and token.
 * With no setters or constructor, the fields are only filled from outside, so a missing value
 * keeps its default: 0 for result, null for data.
 */
package com.wellevia.morethan.networks.model.account;

/**
 * Reply to register and login: the account's user id and its new token.
 */
public class MTAccount {
    private int result;
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    /**
     * Both strings are null when the reply leaves them out, and getData() itself is null when the
     * reply has no data object.
     */
    public static class Data {
        private String user_id;
        private String token;

        public String getUser_id() {
            return user_id;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "user_id='" + user_id + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MTAccount{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }
}
