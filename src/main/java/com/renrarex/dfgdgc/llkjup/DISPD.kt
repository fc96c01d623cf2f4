package com.renrarex.dfgdgc.llkjup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/** Flow layout: lays its children left to right and wraps to a new row when one is full. */
class DISPD(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val spacing = (8 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (i in 0 until childCount) measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)
        val height = place(MeasureSpec.getSize(widthMeasureSpec)) { _, _, _ -> }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l) { child, x, y -> child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight) }
    }

    /** Walks the rows within [width], hands each child its left and top, and returns the height. */
    private fun place(width: Int, at: (View, Int, Int) -> Unit): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > width - paddingRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            at(child, x, y)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight + paddingBottom
    }
}
