// Stand-in for the app's call-state reports to its statistics service: it sends nothing anywhere and keeps nothing.
package com.stats.report

import android.app.Application

object AppUtils {
    fun sendCallState(app: Application, state: Int, phone: String?) {}

    fun sendCallTimer(app: Application, state: Int, phone: String?, seconds: Int) {}
}
