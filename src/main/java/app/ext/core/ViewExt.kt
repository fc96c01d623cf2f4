package app.ext.core

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.permission.util.requestPermission
import app.util.core.ClickHelper

/** The single-click listener of ClickHelper. */
fun View.setOnShortClickListener(block: () -> Unit) = ClickHelper.setOnClick(this, object : ClickHelper.Listener {
    override fun onClick() = block()
})

/** The storage permission request of app.permission.util. */
fun FragmentActivity.withPermission(block: () -> Unit) = requestPermission(this, block)
