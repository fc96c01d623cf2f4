package com.app.ledger.bill.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The remarks field of the bill screen.
 */
class RemarkEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
