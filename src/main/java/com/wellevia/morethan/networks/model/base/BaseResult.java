package com.wellevia.morethan.networks.model.base;

/**
 * A reply read only for its result code and message.
 */
public class BaseResult {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "result=" + result +
                ", message='" + message + '\'' +
                '}';
    }
}
