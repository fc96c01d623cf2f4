package app.dialog.util

import android.app.Activity
import com.dialogs.widget.PermissionDialog

/**
 * The permission dialog that tells why a permission is needed (messageRes) before it is asked for;
 * confirming goes on to ask.
 */
class PermissionRequestDialog(activity: Activity, messageRes: Int) : PermissionDialog(activity, 0, messageRes) {
    interface Listener {
        fun onSettings()
    }

    fun setListener(listener: Listener) = setListener(object : Callback {
        override fun onConfirm() = listener.onSettings()
    })
}
