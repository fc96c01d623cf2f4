package core.data.local.cache.util

import app.common.util.PreferenceStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's store (the ledger's bills, search history, call videos): values kept as Gson JSON in
 * the app's settings, so they survive a restart.
 */
object AppUtils {
    val gson = Gson()

    fun getInstance() = this

    /** The value stored under [key], or null when there is none. */
    inline fun <reified T> getData(key: String): T? {
        val json = PreferenceStore.getString(key)
        return if (json.isEmpty()) null else gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
    }

    fun putData(key: String, value: Any?) {
        PreferenceStore.put(key, value?.let { gson.toJson(it) })
    }
}
