package app.dialog.core

import android.app.Activity
import android.app.AlertDialog
import com.hfhgvv.bnmhgf.RingListResponse

/**
 * The choices for a ring: download it, set it as the phone's ringtone, or as the call-show ring.
 */
class RingDialog(private val activity: Activity, private val ring: RingListResponse.Data?) {

    interface Callback {
        /** Download the ring. */
        fun onCancel()

        /** Set it as the phone's ringtone. */
        fun onAlreadyDownload()

        /** Set it as the call-show ring. */
        fun onPause()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(ring?.title)
            .setItems(arrayOf("下载铃声", "设为来电铃声", "设为来电秀铃声")) { _, which ->
                when (which) {
                    0 -> callback?.onCancel()
                    1 -> callback?.onAlreadyDownload()
                    else -> callback?.onPause()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
