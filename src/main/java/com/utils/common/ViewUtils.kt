package com.utils.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object ViewUtils {
    /** Opens this app's page of the system settings, where a refused permission can be turned on. */
    fun openAppSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
        )
    }
}
