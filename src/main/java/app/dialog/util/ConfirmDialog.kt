/*
 * Builds its two-button AlertDialog once, during construction, so repeated show calls reuse the
 * same dialog. Each button runs its own listener, and the dialog closes after either.
 */
package app.dialog.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Asks [message]; "确定" runs [confirm], "取消" runs [cancel].
 */
class ConfirmDialog(
    context: Context,
    message: String,
    confirm: OnActionListener,
    cancel: OnActionListener
) {
    interface OnActionListener {
        fun onAction()
    }

    private val dialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton("确定") { _, _ -> confirm.onAction() }
        .setNegativeButton("取消") { _, _ -> cancel.onAction() }
        .create()

    fun show() {
        dialog.show()
    }
}
