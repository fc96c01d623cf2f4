package common.dialog.core

import android.app.Activity
import android.app.AlertDialog
import com.hfhgvv.bnmhgf.RingListResponse

/**
 * The choices for a ring of a ring list: download it, download it and set it as the ringtone, or
 * open its colour-ring page.
 */
class RingActionDialog(private val activity: Activity, private val ring: RingListResponse.Data?) {

    interface Listener {
        fun onDownload()

        fun onDownloadWithLoading()

        fun onShare()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(ring?.title)
            .setItems(arrayOf("下载铃声", "设为来电铃声", "设置彩铃")) { _, which ->
                when (which) {
                    0 -> listener?.onDownload()
                    1 -> listener?.onDownloadWithLoading()
                    else -> listener?.onShare()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
