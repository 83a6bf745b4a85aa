/*
 * Thin wrapper over a private SharedPreferences file chosen by name, for reading and writing
 * strings and booleans.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elneto.cnkdkd.app.App;

/**
 * One SharedPreferences file per name.
 */
public final class SpUtils {

    private final SharedPreferences sp;

    private SpUtils(String name) {
        sp = App.Companion.getCONTEXT().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on every call; the platform gives back the same SharedPreferences for
     * the same name, so wrappers that share a name see the same data.
     */
    public static SpUtils getInstance(String name) {
        return new SpUtils(name);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes in the background: the new value can be read at once but reaches disk
        // later.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
