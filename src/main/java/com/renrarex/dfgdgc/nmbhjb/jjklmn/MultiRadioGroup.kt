/*
 * Keeps a single RadioButton checked across nested layouts of any depth. A plain RadioGroup only
 * does this for its direct children. After inflation, the tree is walked once and every
 * RadioButton is hooked. When one becomes checked, check() unchecks the button named by
 * mCheckedId, stores the new id and notifies the listener.
 */
package com.renrarex.dfgdgc.nmbhjb.jjklmn

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose buttons may sit in nested rows: checking one unchecks the one before.
 */
class MultiRadioGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Id of the checked button, -1 when none. */
    var mCheckedId = -1
    private var listener: CheckedChangeListener? = null

    interface CheckedChangeListener {
        fun onCheckedChanged(group: MultiRadioGroup?, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: CheckedChangeListener) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binding happens only here, so buttons added to the tree later are not linked to the
        // group.
        bindButtons(this)
    }

    private fun bindButtons(view: View) {
        if (view is RadioButton) {
            // Only the change to checked acts. The unchecked callback caused by check() is
            // ignored, which stops the two buttons from recursing into each other.
            view.setOnCheckedChangeListener { button, isChecked -> if (isChecked) check(button.id) }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) bindButtons(view.getChildAt(i))
        }
    }

    private fun check(id: Int) {
        if (mCheckedId != id) {
            // With mCheckedId at -1, findViewById finds nothing, so the first check unchecks no
            // button.
            findViewById<RadioButton>(mCheckedId)?.isChecked = false
            mCheckedId = id
        }
        // The listener also fires when the same id is checked again.
        listener?.onCheckedChanged(this, id)
    }
}
