/*
 * Reads the app's version name from its package info, giving an empty string when there is none.
 */
package common.core.util

import com.ggvbnb.bnnmh.App

object VersionUtils {
    fun getVersionName(): String {
        val app = App.getInstance()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
