/*
 * Logs a message at debug level; a null message is logged as the text null.
 */
package app.common.util

import android.util.Log

object LogUtils {
    fun log(message: String?) {
        Log.d("callshow", message ?: "null")
    }
}
