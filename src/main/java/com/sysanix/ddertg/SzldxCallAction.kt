/*
 * Logs the "szldx" analytics event first, then records a "call" action and dismisses the dialog.
 */
package com.sysanix.ddertg

import com.umeng.analytics.MobclickAgent

import app.common.util.OptionDialog

class SzldxCallAction(private val dispr: DISPR) :  OptionDialog.OnActionListener {
    override fun onAction() {
        MobclickAgent.onEvent(dispr,"szldx")
        dispr.recordAction("call")
        dispr.dismissDialog()
    }
}
