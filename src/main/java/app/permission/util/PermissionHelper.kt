package app.permission.util

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.ui.core.net.ICPOpener
import com.ys.callshow.sound.wave.R

/**
 * The storage permission that playing and setting rings need: runs action once it is held.
 * The other names below are this one request.
 */
fun requestPermission(activity: FragmentActivity, action: () -> Unit) {
    activity.requestPermission("storage_permission", true, R.string.permission_storage, action)
}

object PermissionHelper {
    fun requestPermission(activity: FragmentActivity, action: () -> Unit) =
        app.permission.util.requestPermission(activity, action)

    fun withPermission(activity: FragmentActivity, action: () -> Unit) =
        app.permission.util.requestPermission(activity, action)

    /** The colour-ring page: the url opens in the app's web-view screen. */
    fun setRingtone(activity: Activity, url: String, title: String) {
        ICPOpener.open(activity, url, title)
    }
}

object PermissionDialog {
    fun runWithPermission(activity: FragmentActivity, action: () -> Unit) =
        app.permission.util.requestPermission(activity, action)

    fun showSetRing(activity: Activity, url: String, title: String) =
        PermissionHelper.setRingtone(activity, url, title)
}
