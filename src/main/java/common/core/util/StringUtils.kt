/*
 * Tells whether a text is null or has no characters.
 */
package common.core.util

object StringUtils {
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
