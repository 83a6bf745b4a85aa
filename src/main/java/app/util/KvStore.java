/*
 * Wraps the default MMKV instance in static getters and a putter. MMKV must already be initialized
 * before any of these calls.
 */
package app.util;

import com.tencent.mmkv.MMKV;

public class KvStore {

    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key);
    }

    public static int getInt(String key) {
        return MMKV.defaultMMKV().decodeInt(key);
    }

    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    public static void putValue(String key, Object object) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The boxed runtime type picks the encode overload. Null and types outside these seven are
        // dropped without writing anything. A value must be read back with a getter of the type it
        // was stored as, and only int, boolean and String have getters here.
        if (object instanceof Integer) {
            mmkv.encode(key, ((Integer) object).intValue());
        } else if (object instanceof Long) {
            mmkv.encode(key, ((Long) object).longValue());
        } else if (object instanceof Float) {
            mmkv.encode(key, ((Float) object).floatValue());
        } else if (object instanceof Double) {
            mmkv.encode(key, ((Double) object).doubleValue());
        } else if (object instanceof Boolean) {
            mmkv.encode(key, ((Boolean) object).booleanValue());
        } else if (object instanceof String) {
            mmkv.encode(key, (String) object);
        } else if (object instanceof byte[]) {
            mmkv.encode(key, (byte[]) object);
        }
    }
}
