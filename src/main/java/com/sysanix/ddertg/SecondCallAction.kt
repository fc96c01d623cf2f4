/*
 * Same steps as CallAction: records "call" on the DISPR, then dismisses its dialog.
 */
package com.sysanix.ddertg

import app.common.util.OptionDialog

class SecondCallAction(private val dispr: DISPR) :  OptionDialog.OnActionListener {
    override fun onAction() {
        dispr.recordAction("call")
        dispr.dismissDialog()
    }
}
