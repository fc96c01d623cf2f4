package com.dorrario.ui

import android.content.Context
import com.dialogs.widget.PermissionDialog

/** The permission dialog with an abstract-class listener. */
class RationaleDialog(context: Context, type: Int) : PermissionDialog(context, type) {
    abstract class Listener : Callback

    fun setRationaleCallback(listener: Listener) = setListener(listener)
}
