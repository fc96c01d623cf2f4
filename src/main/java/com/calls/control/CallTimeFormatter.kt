package com.calls.control

object CallTimeFormatter {
    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on: 65 gives "01:05".
     */
    fun format(seconds: Int): String {
        val hours = seconds / 3600
        val rest = String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60)
        return if (hours > 0) "$hours:$rest" else rest
    }
}
