package com.dorrario.ui

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi
import com.dorrario.ui.PhoneCallInfo.CallType

/**
 * The service that makes the app eligible for the call-screening role that CallPermissionActivity
 * asks for. An incoming call opens the call screen with its number; every call is let through.
 */
@RequiresApi(Build.VERSION_CODES.N)
class CallScreener : CallScreeningService() {
    override fun onScreenCall(callDetails: Call.Details) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && callDetails.callDirection == Call.Details.DIRECTION_INCOMING) {
            CallActivity.launch(this, callDetails.handle?.schemeSpecificPart, CallType.CALL_IN)
        }
        respondToCall(callDetails, CallResponse.Builder().build())
    }
}
