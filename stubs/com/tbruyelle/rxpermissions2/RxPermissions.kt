// Stand-in for the RxPermissions library (com.github.tbruyelle:rxpermissions): asks through the activity's permission request.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class Permission(val name: String, val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    /** Asks for the permissions not yet granted, then emits one Permission per name. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "rxpermissions_" + System.nanoTime(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher?.unregister()
            permissions.forEach { emitter.onNext(Permission(it, grants[it] == true)) }
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }
}
