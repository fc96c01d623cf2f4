package app.requester.util

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/** The answer to one request: granted when every permission asked for was granted. */
class Result(val granted: Boolean)

/**
 * Asks for permissions through RxPermissions and reports one answer for the whole request.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Result> =
        RxPermissions(activity).requestEach(*permissions).toList()
            .map { answers -> Result(answers.isNotEmpty() && answers.all { it.granted }) }
            .toObservable()
}
