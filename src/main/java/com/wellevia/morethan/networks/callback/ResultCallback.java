package com.wellevia.morethan.networks.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultCallback extends MTHttpCallback<Integer> {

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
