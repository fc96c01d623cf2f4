package app.dialog.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Tells why a permission is needed (messageRes) before it is asked for; confirming goes on to ask.
 */
class PermissionRequestDialog(private val activity: Activity, private val messageRes: Int) {
    interface Listener {
        fun onSettings()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("权限申请")
            .setMessage(messageRes)
            .setPositiveButton("去授权") { _, _ -> listener?.onSettings() }
            .setNegativeButton("取消", null)
            .show()
    }
}
