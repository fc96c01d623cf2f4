package com.dorrario.ui

import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import androidx.annotation.RequiresApi

/**
 * The service that makes the app eligible for the call-screening role that CallPermissionActivity
 * asks for; it lets every call through.
 */
@RequiresApi(Build.VERSION_CODES.N)
class CallScreener : CallScreeningService() {
    override fun onScreenCall(callDetails: Call.Details) {
        respondToCall(callDetails, CallResponse.Builder().build())
    }
}
