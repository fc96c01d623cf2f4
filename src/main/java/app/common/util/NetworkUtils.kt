/*
 * Reports whether an active network exists and is connected; with no active network the result is
 * false, not an exception.
 */
package app.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.ggvbnb.bnnmh.App

object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
