/*
 * Confirm-dialog listener whose onAction has an empty body, so confirming triggers nothing.
 */
package com.sysanix.ddertg

import app.dialog.util.ConfirmDialog

class EmptyAction : ConfirmDialog.OnActionListener {
    override fun onAction() {

    }
}
