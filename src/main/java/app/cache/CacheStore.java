/*
 * Stores lists of HomeBillState as JSON strings in the private "CACHE" SharedPreferences file, one
 * list per key, through a lazily created singleton. saveList serializes the list with Gson and
 * commits it, and loadList reads the string back and rebuilds the list. loadList returns an empty
 * list when the key was never written.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltazo.cksdje.amddh.bill.HomeBillState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.cnkdkd.app.App;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用Gson将缓存列表序列化到SharedPreference
 */
public class CacheStore {

    public static CacheStore instance;

    public SharedPreferences prefs;

    public CacheStore(Context context) {
        prefs = context.getSharedPreferences("CACHE", Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on first call, which needs App.CONTEXT to be set already.
     */
    public static CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore(App.Companion.getCONTEXT());
        }

        return instance;
    }

    public List<HomeBillState> loadList(String key) {
        List<HomeBillState> itemList = new ArrayList<>();
        String json = prefs.getString(key, null);
        if (json == null) {
            return itemList;
        }

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // HomeBillState objects instead of generic maps.
        Type collectionType = new TypeToken<List<HomeBillState>>(){}.getType();
        // If the stored text is the JSON literal null, which saveList writes for a null list, Gson
        // returns null here rather than an empty list.
        itemList = gson.fromJson(json, collectionType);

        return itemList;
    }

    public void saveList(String key, List<HomeBillState> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, json);
        // commit writes synchronously on the calling thread, so a loadList right after this sees
        // the new list.
        edit.commit();
    }

}
