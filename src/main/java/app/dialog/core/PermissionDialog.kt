package app.dialog.core

import android.app.Activity
import android.app.AlertDialog

/**
 * Type 0 asks whether the downloaded ring becomes the call-show ring; type 1 tells that the
 * write-settings access is missing. Only the confirm button calls the listener.
 */
class PermissionDialog(private val activity: Activity, private val type: Int = 0) {

    interface Listener {
        fun onConfirm()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        val builder = AlertDialog.Builder(activity)
            .setPositiveButton("确定") { _, _ -> listener?.onConfirm() }
        if (type == 1) {
            builder.setMessage("未获得修改系统设置的权限，无法设置来电铃声")
        } else {
            builder.setMessage("铃声已下载，是否设为来电秀铃声？").setNegativeButton("取消", null)
        }
        builder.show()
    }
}
