package app.web.view.helper

import android.content.Context
import app.ui.core.net.ICPOpener

/** The colour-ring page: the url opens in the app's web-view screen. */
object permissionDialog {
    fun show(context: Context, url: String, title: String) = ICPOpener.open(context, url, title)
}
