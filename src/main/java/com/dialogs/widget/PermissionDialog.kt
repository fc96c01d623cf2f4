package com.dialogs.widget

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.utils.common.ViewUtils

/**
 * The app's permission dialog. Type 1: a permission is off, confirm leads to the settings; type 8:
 * why the SMS reply needs its permission; other types: why the call permissions are needed. A
 * message resource, when given, tells which permission instead.
 */
open class PermissionDialog(private val context: Context, private val type: Int, private val messageRes: Int = 0) {
    interface Callback {
        fun onConfirm()

        fun cancel() {}
    }

    private var callback: Callback? = null

    fun setListener(callback: Callback) {
        this.callback = callback
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(if (type == 1) "权限未开启" else "权限申请")
            .setMessage(
                if (messageRes != 0) context.getString(messageRes) else when (type) {
                    1 -> "所需权限未开启，请到系统设置中开启"
                    8 -> "短信回复需要发送短信权限，用来把回复发给来电号码"
                    else -> "来电秀需要存储和电话相关权限，用来显示来电视频、接听和挂断电话"
                }
            )
            .setPositiveButton(if (type == 1) "去设置" else "去开启") { _, _ ->
                // With no listener set, type 1 opens the app's settings page itself.
                if (callback == null && type == 1) ViewUtils.openAppSettings(context as Activity) else callback?.onConfirm()
            }
            .setNegativeButton("取消") { _, _ -> callback?.cancel() }
            .setOnCancelListener { callback?.cancel() }
            .show()
    }
}
