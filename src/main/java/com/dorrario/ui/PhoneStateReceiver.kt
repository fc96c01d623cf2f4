package com.dorrario.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.dorrario.ui.PhoneCallInfo.CallType
import com.events.model.CallEvent
import org.greenrobot.eventbus.EventBus

/**
 * Hands the phone's call states to the call screen: a ringing call with a number opens
 * CallActivity with the call video, answering and ending post a CallEvent.
 */
class PhoneStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING ->
                intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)?.takeIf { it.isNotEmpty() }?.let {
                    CallActivity.launch(context, it, CallType.CALL_IN)
                }
            TelephonyManager.EXTRA_STATE_OFFHOOK -> EventBus.getDefault().post(CallEvent("pickUp"))
            TelephonyManager.EXTRA_STATE_IDLE -> EventBus.getDefault().post(CallEvent("hangUp"))
        }
    }
}
