package com.app.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    /** [date] read with [pattern], or null when it is missing or does not match. */
    fun parse(date: String?, pattern: String): Date? =
        date?.let { runCatching { SimpleDateFormat(pattern).parse(it) }.getOrNull() }
}
