package app.util.core

import app.common.util.PreferenceStore
import com.google.gson.Gson

/**
 * The search words, oldest first, kept across restarts; a word searched again moves to the end.
 */
class SearchHistoryHelper {

    fun getKeywords(): MutableList<String> {
        val json = PreferenceStore.getString(KEY)
        return if (json.isEmpty()) mutableListOf() else Gson().fromJson(json, Array<String>::class.java).toMutableList()
    }

    fun saveKeyword(word: String) {
        val keywords = getKeywords()
        keywords.remove(word)
        keywords.add(word)
        PreferenceStore.put(KEY, Gson().toJson(keywords))
    }

    /** Returns the words left. */
    fun removeKeyword(word: String): MutableList<String> {
        val keywords = getKeywords()
        keywords.remove(word)
        PreferenceStore.put(KEY, Gson().toJson(keywords))
        return keywords
    }

    fun clearHistory() = PreferenceStore.put(KEY, null)

    private companion object {
        const val KEY = "search_history"
    }
}
