package app.util.core

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores a second tap within 500 ms of the last one it let through.
 */
object ClickHelper {
    private const val INTERVAL = 500L

    interface Listener {
        fun onClick()
    }

    fun setOnClick(view: View, listener: Listener) {
        var last = -INTERVAL
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= INTERVAL) {
                last = now
                listener.onClick()
            }
        }
    }
}
