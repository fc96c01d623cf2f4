package app.requester.util

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/** The answer to one request: granted when every permission asked for was granted. */
class Result(val granted: Boolean)

/**
 * Asks for permissions through the activity's result registry, which takes a request at any
 * time of the activity's life, and reports the answer of each request.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Result> = Observable.create { emitter ->
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + System.nanoTime(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher?.unregister()
            emitter.onNext(Result(grants.isNotEmpty() && grants.values.all { it }))
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }
}
