package app.dialog.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Shown once a permission was refused: leads to the system settings, or cancels.
 */
class PermissionDialog(private val activity: Activity, private val messageRes: Int) {
    interface Listener {
        fun onSettings()

        fun cancel()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("权限未开启")
            .setMessage(messageRes)
            .setPositiveButton("去设置") { _, _ -> listener?.onSettings() }
            .setNegativeButton("取消") { _, _ -> listener?.cancel() }
            .setOnCancelListener { listener?.cancel() }
            .show()
    }
}
