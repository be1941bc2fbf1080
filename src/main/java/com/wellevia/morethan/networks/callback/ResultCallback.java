package com.wellevia.morethan.networks.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers use it both raw (onResponse(Object)) and as ResultCallback<Integer> (onResponse(Integer)).
 * T takes no part in the type: it only lets the parameterized form compile, and the reply is always
 * an Integer.
 */
public abstract class ResultCallback<T> extends MTHttpCallback<Integer> {

    /**
     * Gives -1 when the body is not JSON or has no result key.
     */
    @Override
    public Integer parseString(String content) {
        int result = -1;
        try {
            JSONObject json = new JSONObject(content);
            result = json.optInt("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
