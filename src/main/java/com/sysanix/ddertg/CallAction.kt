/*
 * Records a "call" action on the DISPR, then dismisses its dialog.
 */
package com.sysanix.ddertg

import app.common.util.OptionDialog

class CallAction(private val dispr: DISPR) :  OptionDialog.OnActionListener {
    override fun onAction() {
        dispr.recordAction("call")
        dispr.dismissDialog()
    }
}
