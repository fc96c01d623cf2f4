/*
 * Shows a short toast from any thread; null or empty messages show nothing.
 */
package app.common.util

import android.widget.Toast
import com.ggvbnb.bnnmh.App

object ToastUtils {
    fun show(message: String?) {
        if (message.isNullOrEmpty()) return
        ThreadUtils.runOnUi { Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show() }
    }
}
