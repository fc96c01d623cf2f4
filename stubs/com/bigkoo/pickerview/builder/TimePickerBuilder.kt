// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview): hands on to the platform's DatePickerDialog.
package com.bigkoo.pickerview.builder

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Builds a date picker: the fields shown (year, month, day), title, button texts, start date and
 * range are the platform picker's; colours, sizes and labels are left to the platform.
 */
class TimePickerBuilder(private val context: Context?, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var cancelText = "Cancel"
    private var submitText = "OK"
    private var titleText = ""
    private var outSideCancelable = true
    private var date: Calendar? = null
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    /**
     * These setters ignore their argument and return the builder; the library applies them to its
     * wheels' sizes, colours, cycling, labels and dialog mode.
     */
    fun setSubCalSize(size: Int) = this
    fun setTitleSize(size: Int) = this
    fun isCyclic(cyclic: Boolean) = this
    fun setBgColor(color: Int) = this
    fun setTitleBgColor(color: Int) = this
    fun setDividerColor(color: Int) = this
    fun setTextColorOut(color: Int) = this
    fun setTextColorCenter(color: Int) = this
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = this
    fun isCenterLabel(centerLabel: Boolean) = this
    fun isDialog(dialog: Boolean) = this

    /**
     * Gives a platform DatePickerDialog, not the library's TimePickerView, and reads only the day
     * flag of type, so no hour, minute or second field appears.
     */
    fun build(): DatePickerDialog {
        val start = date ?: Calendar.getInstance()
        val dialog = DatePickerDialog(context!!, AlertDialog.THEME_HOLO_LIGHT, { view, year, month, day ->
            val picked = Calendar.getInstance()
            picked.set(year, month, day)
            listener.onTimeSelect(picked.time, view)
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH))
        dialog.setTitle(titleText)
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog)
        dialog.setCanceledOnTouchOutside(outSideCancelable)
        startDate?.let { dialog.datePicker.minDate = it.timeInMillis }
        endDate?.let { dialog.datePicker.maxDate = it.timeInMillis }
        if (!type[2]) {
            dialog.datePicker.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android"))?.visibility = View.GONE
        }
        return dialog
    }
}
