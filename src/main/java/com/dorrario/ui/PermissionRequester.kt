package com.dorrario.ui

import android.content.Context
import com.dialogs.widget.PermissionDialog

/** Tells why a permission is needed before it is asked for; confirm goes on to ask. */
class PermissionRequester(context: Context, type: Int) : PermissionDialog(context, type) {
    interface OnConfirmListener : Callback
}
