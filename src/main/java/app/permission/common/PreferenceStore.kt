package app.permission.common

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import app.requester.util.PermissionRequester
import stream.common.functions.StringUtils

/**
 * A permission request: requestPermissions names the permissions, callback asks for them and
 * hands on the answer.
 */
class PreferenceStore(private val activity: FragmentActivity) {
    private var permissions = emptyArray<String>()

    fun requestPermissions(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }

    @SuppressLint("CheckResult")
    fun callback(callback: StringUtils<AppUtils>) {
        PermissionRequester(activity).request(*permissions)
            .subscribe { callback.onResult(AppUtils(it.granted)) }
    }
}
