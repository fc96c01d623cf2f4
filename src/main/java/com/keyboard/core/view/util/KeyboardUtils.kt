package com.keyboard.core.view.util

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells when the soft keyboard comes up or goes down over an activity.
 */
object KeyboardUtils {
    interface OnKeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(visible: Boolean)
    }

    /**
     * The keyboard counts as shown while it covers more than a quarter of the window. With
     * [onlyOnChange] the listener hears only changes, otherwise every layout pass.
     */
    fun addKeyboardVisibilityListener(activity: Activity, onlyOnChange: Boolean, listener: OnKeyboardVisibilityListener) {
        val content = activity.findViewById<View>(android.R.id.content)
        var shown: Boolean? = null
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            content.getWindowVisibleDisplayFrame(rect)
            val height = content.rootView.height
            val visible = height - rect.bottom > height / 4
            if (!onlyOnChange || visible != shown) {
                shown = visible
                listener.onKeyboardVisibilityChanged(visible)
            }
        }
    }
}
