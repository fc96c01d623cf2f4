package app.permission.common

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import app.requester.util.PermissionRequester
import stream.common.functions.ResultCallback

/**
 * A permission request: requestPermissions names the permissions, callback asks for them and
 * hands on the answer.
 */
class PermissionRequestBuilder(private val activity: FragmentActivity) {
    private var permissions = emptyArray<String>()

    fun requestPermissions(vararg permissions: String) = apply { this.permissions = arrayOf(*permissions) }

    @SuppressLint("CheckResult")
    fun callback(callback: ResultCallback<PermissionResult>) {
        PermissionRequester(activity).request(*permissions)
            .subscribe { callback.onResult(PermissionResult(it.granted)) }
    }
}
