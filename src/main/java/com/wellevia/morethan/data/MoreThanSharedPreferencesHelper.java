/*
 * Wraps one private SharedPreferences file behind typed save and get methods for this package.
 * Every save opens its own editor and commits synchronously, returning whether the write reached
 * storage; every get returns the given default when the key is absent.
 */
package com.wellevia.morethan.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class MoreThanSharedPreferencesHelper {
    private static MoreThanSharedPreferencesHelper instance = null;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * The status pairs share the values 1 and 2, so a stored number alone does not tell which pair
     * it came from.
     */
    public final static int STATUS_DATA_NEW = 1;
    public final static int STATUS_DATA_CHANGED = 2;
    public final static int STATUS_USER_INFO_NEW = 1;
    public final static int STATUS_USER_INFO_CHANGED = 2;
    public final static int STATUS_SETTING_INFO_NEW = 1;
    public final static int STATUS_SETTING_INFO_CHANGED = 2;
    public final static int STATUS_CUR_SPORT_DATA_NEW = 1;
    public final static int STATUS_CUR_SPORT_DATA_CHANGED = 2;

    private MoreThanSharedPreferencesHelper(Context context) {
        this.context = context;
        sharedPreferences = this.context.
                getSharedPreferences("MoreThan_SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    static MoreThanSharedPreferencesHelper getInstance(Context context){
        if(instance == null){
            instance = new MoreThanSharedPreferencesHelper(context);
        }
        return instance;
    }

    /**
     * Removes every key in the file; the commit result is not passed back to the caller.
     */
    void clearAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * commit blocks until the write finishes and returns false if it fails; putString with a null
     * value removes the key.
     */
    boolean saveString(String key, String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    boolean saveInt(String key, int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    boolean saveFloat(String key, float value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    boolean saveBoolean(String key, boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    boolean saveLong(String key, long value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * A null set returns false without writing, so an existing value under the key stays.
     */
    boolean saveStringSet(String key, HashSet<String> value){
        if(value == null){
            return false;
        }else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, value);
            return editor.commit();
        }
    }

    String getString(String key, String defaultValue){
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Reading a key stored under another type throws ClassCastException rather than returning the
     * default.
     */
    int getInt(String key, int defaultValue){
        return sharedPreferences.getInt(key, defaultValue);
    }

    float getFloat(String key, float defaultValue){
        return sharedPreferences.getFloat(key, defaultValue);
    }

    boolean getBoolean(String key, boolean defaultValue){
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    long getLong(String key, long defaultValue){
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * A missing key yields a new empty set rather than null. A copy: the set SharedPreferences
     * holds must not be changed in place, or saving it again finds nothing changed and writes nothing.
     */
    HashSet<String> getStringSet(String key){
        return new HashSet<String>(sharedPreferences.getStringSet(key, new HashSet<String>()));
    }
}
