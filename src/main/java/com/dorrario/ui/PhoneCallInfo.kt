package com.dorrario.ui

object PhoneCallInfo {
    /**
     * What CallActivity shows: a ringing incoming call, an outgoing call, a call already under
     * way, or a dial request from a `tel:` link.
     */
    enum class CallType { CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE }
}
