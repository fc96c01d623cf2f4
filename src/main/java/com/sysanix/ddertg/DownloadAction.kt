/*
 * Records a "download" action on the DISPR, then dismisses its dialog.
 */
package com.sysanix.ddertg

import app.common.util.OptionDialog

class DownloadAction(private val dispr: DISPR) :  OptionDialog.OnActionListener {
    override fun onAction() {
        dispr.recordAction("download")
        dispr.dismissDialog()
    }
}
