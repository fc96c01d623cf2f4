/*
 * Gates a callback on storage or camera access and sends the user to a request dialog, a runtime
 * request or a settings screen. It also holds small helpers for clicks, colors, theme attributes
 * and a cached key. requestPermission is the entry point. It runs the callback at once when access
 * is held, shows PermissionRequestDialog when PreferenceStore reports the key was never asked, and
 * otherwise falls back to openSettingsDialog. Storage access means both storage permissions below
 * Android R and all-files access from R on.
 */
package app.permission.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

import app.dialog.util.PermissionRequestDialog
import app.dialog.util.PermissionDialog
import app.common.util.PreferenceStore
import app.common.util.PermissionUtils
import app.requester.util.PermissionRequester
import app.requester.util.Result

fun <T : View> T.setOnClick(block: (T) -> Unit) {
    this.setOnClickListener {
        // The listener receives the clicked View, which is this receiver, so it is cast to T to
        // give block the typed view.
        block(it as T)
    }
}

/**
 * Runs the callback, if any.
 * @see notifyActivityResult
 */
inline fun Activity.notifyActivity(noinline callback: (() -> Unit)? = null) {
    // Delegates so that both names behave the same; a null callback does nothing.
    notifyActivityResult(callback)
}

/**
 * Runs the callback, if any.
 * @see notifyActivity
 */
inline fun Activity.notifyActivityResult(noinline callback: (() -> Unit)?) {
    callback?.invoke()
}

// permission
val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

val cameraPermissions = arrayOf(
    Manifest.permission.CAMERA,
)

fun FragmentActivity.requestPermission(
    preferenceKey: String,
    storage: Boolean,
    requestCodeRes: Int,
    callback: (() -> Unit)?
) {
    // already has it
    if (storage && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PermissionUtils.hasPermissions(
            storagePermissions,
            this
        ) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
        !storage && PermissionUtils.hasPermissions(cameraPermissions, this)
    ) {
        // The test groups as storage && (pre-R grants || R+ all-files access) || !storage &&
        // camera grant. On R and above, granted legacy storage permissions alone do not pass.
        callback?.invoke()
        return
    }

    // first time ask
    if (!PreferenceStore.isAsked(preferenceKey)) {
        // The callback is not run here; it can only run later from the dialog's onSettings path.
        val dialog =
            PermissionRequestDialog(this, requestCodeRes)
        dialog.setListener((object : PermissionRequestDialog.Listener {
            @SuppressLint("CheckResult")
            override fun onSettings() {
                // From R on, storage opens the all-files access screen with code 1001, and
                // callback is not invoked on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && storage) {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, 1001)
                } else {
                    // Below R, or for camera, the matching permission array is requested at
                    // runtime. A grant runs callback and a denial opens the settings dialog.
                    val permissionRequester = PermissionRequester(this@requestPermission)
                    permissionRequester.request(
                        *(if (storage) storagePermissions else cameraPermissions)
                    ).subscribe { result: Result ->
                        if (result.granted) {
                            callback?.invoke()
                        } else {
                            this@requestPermission.openSettingsDialog(
                                preferenceKey,
                                requestCodeRes,
                                storage
                            )
                        }
                    }
                }
            }
        }))
        dialog.show()
    }
    // asked before
    else if (storage && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && PermissionUtils.hasPermissions(
            storagePermissions,
            this
        ) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
        !storage && PermissionUtils.hasPermissions(cameraPermissions, this)
    ) {
        callback?.invoke()
    } else {

        // The key was asked before and access is still missing, so only the settings dialog is
        // offered and no new runtime request is made.
        openSettingsDialog(preferenceKey, requestCodeRes, storage)
    }
}

fun FragmentActivity.openSettingsDialog(
    preferenceKey: String,
    requestCodeRes: Int,
    storage: Boolean
) {
    val dialog = PermissionDialog(this, requestCodeRes)
    dialog.setListener(object : PermissionDialog.Listener {
        override fun onSettings() {
            // Mirrors the request dialog's branch, but below R or for camera it opens the general
            // settings screen with code 101 instead of requesting again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && storage) {
                val intent =
                    Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(intent, 1001)
            } else {
                val intent =
                    Intent(Settings.ACTION_SETTINGS)
                startActivityForResult(intent, 101)
            }
        }

        override fun cancel() {
            PreferenceStore.put(preferenceKey, false)
        }
    })
    dialog.show()
}

fun Activity.setupLayout(viewGroup: ViewGroup, layoutNightMode: Int = 0) {
    // Nothing to set up.
}


// util
@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

@ColorInt
fun View.getColorCompat(@ColorRes colorRes: Int): Int {
    return context.getColorCompat(colorRes)
}

fun TypedValue.resolveResourceId(@AttrRes attr: Int, theme: Resources.Theme): Int {
    // Passing true follows attribute references to the final resource, so resourceId names that
    // resource rather than an intermediate attribute.
    theme.resolveAttribute(attr, this, true)
    return resourceId
}

fun <T : Any> T.getAppKey(block: ((String) -> Unit)?) {


    // A null or empty cached value triggers a fetch; otherwise the cached key is used.
    val hotspotKey = PreferenceStore.getString("callshow_appkey")

    if (hotspotKey.isNullOrEmpty()) {
        // Not cached yet: fetch it and store it
        KeyInfro.getAcccount("YOUR_APP_ID",false,"YOUR_APP_CHANNEL",object :AccountCallBack(){
            // Only a non-empty key is cached and passed to block. An empty reply leaves the cache
            // unset and block uncalled, so the next call fetches again.
            override fun callshowInfro(appKey: String?) {
                appKey.let {
                    if (!it.isNullOrEmpty()){
                        PreferenceStore.put("callshow_appkey", it!!)
                        block?.invoke(it)
                    }
                }
            }
        })


    } else {

        // On a cache hit, block runs synchronously with the stored key, whereas the fetch path
        // calls block only from the callback.
        block?.invoke(PreferenceStore.getString("callshow_appkey"))
    }
}
