/*
 * Collects labelled actions in call order and shows them as an AlertDialog item list. The tapped
 * index picks the action at the same position, since labels and actions always grow together.
 */
package app.common.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A list of options; tapping one closes the list and runs its action.
 */
class OptionDialog(private val context: Context) {
    interface OnActionListener {
        fun onAction()
    }

    private val labels = ArrayList<String>()
    private val actions = ArrayList<OnActionListener>()
    private var dialog: AlertDialog? = null

    fun addOption(label: String, action: OnActionListener): OptionDialog {
        labels.add(label)
        actions.add(action)
        return this
    }

    /**
     * Each call builds a new dialog, and dismiss closes only the latest one.
     */
    fun show() {
        dialog = AlertDialog.Builder(context)
            .setItems(labels.toTypedArray()) { _, which -> actions[which].onAction() }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
