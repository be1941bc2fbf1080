/*
 * Builds the reply object named by the subclass's type argument from a JSON body, and falls back
 * to a bare instance holding only the result code when the body has no data or cannot be parsed.
 */
package com.wellevia.morethan.networks.callback;

import com.wellevia.morethan.tools.LogTool;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

public abstract class CommonCallback<T> extends MTHttpCallback<T> {
    private static final String logTag = CommonCallback.class.getSimpleName();

    @Override
    public T parseString(String content) {
        // Reads T from the direct generic superclass, so only a subclass declared with a concrete
        // type, such as new CommonCallback<MTConfigRemind>() {...}, works; this line sits outside
        // the try, so a failure here propagates to the caller.
        Class<T> clazz = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T t = null;
        try {
            JSONObject json = new JSONObject(content);
            JSONObject jsonData = json.optJSONObject("data");
            String message = json.optString("message");
            LogTool.LogE_DEBUG(logTag, "content = " + content + " jsonData.keys().hasNext() = " + (jsonData != null && jsonData.keys().hasNext()));
            // A non-empty message takes precedence over the data check: {"result":3,"message":"x"}
            // is parsed by Gson in full even though it has no data.
            if (!message.isEmpty()) {   //如果有message，则直接构造对象
                t = new Gson().fromJson(content, clazz);
            } else if (jsonData == null || !jsonData.keys().hasNext()) {    //如果数据为空，则构造对象并只设置result（缺省为-1）
                // Needs a no-argument constructor and an int field named result declared in T
                // itself, since getDeclaredField skips inherited fields; {"result":0,"data":{}}
                // yields an object with result 0 and every other field at its default.
                t = clazz.newInstance();
                Field resultField = clazz.getDeclaredField("result");
                resultField.setAccessible(true);
                int result = -1;
                try {
                    result = new JSONObject(content).optInt("result",-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                resultField.setInt(t, result);
            } else {    //否则构造对象并返回
                t = new Gson().fromJson(content, clazz);
            }
        } catch (Exception e) {
            // Any failure above, from malformed JSON to a missing result field, retries the
            // bare-instance path with result defaulting to -1; if that also fails, whatever t
            // holds at that point is returned, possibly null.
            e.printStackTrace();
            try {
                t = clazz.newInstance();
                Field resultField = clazz.getDeclaredField("result");
                resultField.setAccessible(true);
                int result = -1;
                try {
                    result = new JSONObject(content).optInt("result",-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                resultField.setInt(t, result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return t;
    }
}
