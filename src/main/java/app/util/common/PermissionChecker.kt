package app.util.common

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.common.util.PermissionUtils

/**
 * The four permissions of the call permission screen and the requests of the two that are
 * granted on a system screen of their own.
 */
object PermissionChecker {
    private const val REQUEST_CODE = 0x44E

    /** The call-screening role, from Android Q on; earlier versions have nothing to grant. */
    fun isReplaceGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            context.getSystemService(RoleManager::class.java).isRoleHeld(RoleManager.ROLE_CALL_SCREENING)

    /** Showing the call video over other apps. */
    fun isVideoGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    fun isWriteSettingsGranted(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)

    /** The runtime permissions that CallPermissionActivity.requestCallPermissions asks for. */
    fun isKeepCallGranted(context: Context): Boolean = PermissionUtils.hasPermissions(
        arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Manifest.permission.ANSWER_PHONE_CALLS
            else Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        context
    )

    fun requestCallScreeningPermission(activity: Activity) {
        if (!isReplaceGranted(activity)) {
            val roleManager = activity.getSystemService(RoleManager::class.java)
            activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), REQUEST_CODE)
        }
    }

    fun requestVideoPermission(activity: Activity) {
        if (!isVideoGranted(activity)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
