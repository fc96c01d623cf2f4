package app.guide.common

import android.content.Context
import com.dialogs.widget.PermissionDialog

/** Tells why the call permissions are needed; confirming runs the listener's onRationale. */
class PermissionRequest(context: Context) : PermissionDialog(context, 0) {
    abstract class Listener : Callback {
        abstract fun onRationale()

        override fun onConfirm() = onRationale()
    }

    fun setCallback(listener: Listener) = setListener(listener)
}
