package com.permission.util

import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import app.permission.util.getAppKey

/** The storage permission request of app.permission.util; [action] runs once it is held. */
fun FragmentActivity.checkPermission(action: () -> Unit) = app.permission.util.requestPermission(this, action)

/** What reading a local video needs. */
fun getPermissions(): Array<String> = arrayOf(
    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
)

/** Hands the app key to [block], as getAppKey does. */
fun requestPermission(owner: Any = Unit, block: (String) -> Unit) = owner.getAppKey(block)
