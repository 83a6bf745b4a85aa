/*
 * Reads and writes single String, Integer, Boolean, Float or Long values in the "CACHE"
 * SharedPreferences file. CacheStore uses the same file, so keys from both share one namespace.
 * The Java type of the default (for reads) or of the value (for writes) picks which typed getter
 * or putter runs. The lazily created singleton needs App's context to be set already.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elneto.cnkdkd.app.App;

/**
 * 用于读取和保存SharedPreference对象的工具类
 */
public class PrefsStore {

    public static PrefsStore prefsStore;

    public SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("CACHE", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (prefsStore == null) {
            prefsStore = new PrefsStore(App.Companion.getCONTEXT());
        }

        return prefsStore;
    }

    /**
     * 读取SharedPreference对象中的值
     * @param key key值
     * @param defaultValue 默认值，其类型决定读取的类型
     * @return 读取到的key值对应的对象，不存在时返回默认值；类型不受支持时返回null
     */
    public Object getValue(String key, Object defaultValue) {
        // A null default throws NullPointerException here. For example, getValue("n", 5) reads
        // with getInt and returns 5 when the key is absent. A default of another type, such as
        // Double, leaves the result null. Reading a key stored with a different type throws
        // ClassCastException.
        String type = defaultValue.getClass().getSimpleName();
        Object result = null;

        if ("String".equals(type)) {
            result = prefs.getString(key, (String) defaultValue);
        }

        if ("Integer".equals(type)) {
            result = prefs.getInt(key, (Integer) defaultValue);
        }

        if ("Boolean".equals(type)) {
            result = prefs.getBoolean(key, (Boolean) defaultValue);
        }

        if ("Float".equals(type)) {
            result = prefs.getFloat(key, (Float) defaultValue);
        }

        if ("Long".equals(type)) {
            result = prefs.getLong(key, (Long) defaultValue);
        }

        return result;
    }

    /**
     * 保存对象到SharedPreference中
     * @param key key值
     * @param object 需要保存的对象
     */
    public void putValue(String key, Object object) {
        // A null value throws NullPointerException here. A value of an unsupported type leaves the
        // editor empty, so the commit changes nothing.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor edit = prefs.edit();

        if ("String".equals(type)) {
            edit.putString(key, (String) object);
        }

        if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) object);
        }

        if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) object);
        }

        if ("Float".equals(type)) {
            edit.putFloat(key, (Float) object);
        }

        if ("Long".equals(type)) {
            edit.putLong(key, (Long) object);
        }

        // commit writes synchronously and blocks the calling thread until the file is written.
        edit.commit();
    }
}
