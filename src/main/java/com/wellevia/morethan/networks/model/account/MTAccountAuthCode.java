package com.wellevia.morethan.networks.model.account;

/**
 * Reply to a request for an SMS code. Only the result code is read.
 */
public class MTAccountAuthCode {
    private int result;

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "MTAccountAuthCode{" +
                "result=" + result +
                '}';
    }
}
