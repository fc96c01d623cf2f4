package com.dorrario.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager
import app.common.util.PermissionUtils
import com.events.model.CallEvent
import org.greenrobot.eventbus.EventBus

/**
 * Answers and ends the phone's call for CallActivity through the telecom service. Both need
 * ANSWER_PHONE_CALLS; without it (or below Android O/P) the call is left as it is.
 */
@SuppressLint("MissingPermission")
class CallController(private val activity: Activity) {

    private val telecom: TelecomManager
        get() = activity.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    private fun canControl() = PermissionUtils.hasPermissions(arrayOf(Manifest.permission.ANSWER_PHONE_CALLS), activity)

    /** Answers the ringing call. */
    fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && canControl()) {
            telecom.acceptRingingCall()
            onCallAnswered()
        }
    }

    /** Tells the call screen that the call is up, so it shows the voice layout and the timer. */
    fun onCallAnswered() {
        EventBus.getDefault().post(CallEvent("pickUp"))
    }

    /** Ends the call and closes the call screen. */
    fun hangUp() {
        stopCall()
        activity.finish()
    }

    /** Ends the call (a ringing one is declined). */
    fun stopCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && canControl()) {
            telecom.endCall()
        }
    }
}
