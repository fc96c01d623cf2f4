package app.common.util

import android.content.Context
import com.ggvbnb.bnnmh.App

/**
 * The app's settings, kept in one SharedPreferences file across restarts.
 */
object PreferenceStore {
    private val prefs
        get() = App.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /** Whether an answer to the permission request named by key is stored. */
    fun isAsked(key: String): Boolean = prefs.contains(key)
}
