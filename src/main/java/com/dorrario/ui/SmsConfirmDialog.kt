package com.dorrario.ui

import android.content.Context
import android.telephony.SmsManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.common.util.ToastUtils

/**
 * The SMS reply to a call: the reply text can be edited, "发送" sends it to [phone]. The caller
 * makes sure SEND_SMS is granted.
 */
class SmsConfirmDialog(private val context: Context, private val phone: String?) {
    fun show() {
        val input = EditText(context).apply { setText("我现在不方便接听电话，稍后给你回电。") }
        AlertDialog.Builder(context)
            .setTitle("短信回复 ${phone ?: ""}")
            .setView(input)
            .setPositiveButton("发送") { _, _ -> send(input.text.toString()) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun send(text: String) {
        if (phone.isNullOrEmpty() || text.isEmpty()) return
        SmsManager.getDefault().sendTextMessage(phone, null, text, null, null)
        ToastUtils.show("短信已发送")
    }
}
