package app.dialog.util

import android.app.Activity
import com.dialogs.widget.PermissionDialog as AppPermissionDialog

/**
 * The permission dialog shown once a permission was refused: leads to the system settings, or
 * cancels (also on back).
 */
class PermissionDialog(activity: Activity, messageRes: Int) : AppPermissionDialog(activity, 1, messageRes) {
    interface Listener {
        fun onSettings()

        fun cancel()
    }

    fun setListener(listener: Listener) = setListener(object : Callback {
        override fun onConfirm() = listener.onSettings()

        override fun cancel() = listener.cancel()
    })
}
