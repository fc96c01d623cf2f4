package app.ui.core.net

import android.content.Context
import android.content.Intent

/** Opens a page in the app's web-view screen. */
object ICPOpener {
    fun open(context: Context, url: String, title: String) {
        context.startActivity(
            Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }
}
