/*
 * Keeps every recipe as a single Gson JSON array under the key-value key "cookbook". Each save,
 * update or remove loads the whole list, changes it in memory and writes the whole list back
 * through persistRecipes. An empty list is stored as an empty string, and loadRecipes turns that
 * back into an empty list.
 */
package app.cookbook.dialog

import android.text.TextUtils
import app.util.KvStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CookbookRepository {

    @JvmStatic
    fun loadRecipes(): ArrayList<Recipe> {
        val json = KvStore.getString("cookbook")
        // A missing or empty stored string gives a new empty list rather than parsing.
        return if (TextUtils.isEmpty(json)) {
            ArrayList()
        } else {
            val type = object : TypeToken<List<Recipe>>() {}.type
            Gson().fromJson<ArrayList<Recipe>>(json, type)
        }
    }

    /**
     * Every entry with the same id is removed before the append, so the saved recipe always ends
     * up last; for example, ids [1,2,3] saved with 2 become [1,3,2].
     */
    fun saveRecipe(item: Recipe) {
        val data = loadRecipes()
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                iterator.remove()
            }
        }
        data.add(item)
        persistRecipes(data)
    }

    /**
     * Replaces matches in place and keeps the order. With no matching id, the list is written back
     * unchanged.
     */
    fun updateRecipe(item: Recipe) {
        val data = loadRecipes()
        for (index in 0 until data.size) {
            if (data[index].id == item.id) {
                data[index] = item
            }
        }
        persistRecipes(data)
    }

    fun removeRecipe(item: Recipe) {
        val data = loadRecipes()
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id == item.id) {
                iterator.remove()
            }
        }
        persistRecipes(data)
    }

    fun persistRecipes(data: List<Recipe>) {
        if (data.isEmpty()) {
            KvStore.putValue("cookbook", "")
        } else {
            KvStore.putValue("cookbook", Gson().toJson(data))
        }
    }
}
