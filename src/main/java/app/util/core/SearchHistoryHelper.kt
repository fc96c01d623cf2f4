package app.util.core

import core.data.local.cache.util.AppUtils

/**
 * The search words, oldest first, kept across restarts; a word searched again moves to the end.
 */
class SearchHistoryHelper {

    fun getKeywords(): MutableList<String> = AppUtils.getInstance().getData<MutableList<String>>(KEY) ?: mutableListOf()

    fun saveKeyword(word: String) {
        val keywords = getKeywords()
        keywords.remove(word)
        keywords.add(word)
        AppUtils.getInstance().putData(KEY, keywords)
    }

    /** Returns the words left. */
    fun removeKeyword(word: String): MutableList<String> {
        val keywords = getKeywords()
        keywords.remove(word)
        AppUtils.getInstance().putData(KEY, keywords)
        return keywords
    }

    fun clearHistory() = AppUtils.getInstance().putData(KEY, null)

    private companion object {
        const val KEY = "search_history"
    }
}
