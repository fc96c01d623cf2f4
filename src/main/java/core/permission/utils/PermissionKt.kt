/*
 * Passes an activity and a block straight on to requestPermission and returns what it returns.
 */
package core.permission.utils

import androidx.fragment.app.FragmentActivity
import app.permission.util.requestPermission

object PermissionKt {
    fun withPermission(activity: FragmentActivity, block: () -> Unit) = requestPermission(activity, block)
}
