package app.web.util

import android.net.Uri

object StringUtils {
    /** The url without surrounding blanks; "" for none. */
    fun safeUrl(url: String?): String = url?.trim().orEmpty()

    /** The url with blanks and non-ASCII characters percent-encoded, so that a player can open it. */
    fun playableUrl(url: String?): String = Uri.encode(safeUrl(url), ":/?&=#%@+,;~")
}
