package com.renrarex.dfgdgc.llkjup

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.common.util.LogUtils
import app.common.util.NetworkUtils
import app.common.util.ThreadUtils
import app.common.util.ToastUtils
import app.download.util.PreferenceStore
import app.download.util.ViewUtils
import com.ys.callshow.sound.wave.R

// Mirrors the download state in the activity's download panel; a finished download is
// handed on to playDownloaded when playWhenDone is set.
class DownloadCallback(private val playWhenDone: Boolean, private val activity: DISPW) : PreferenceStore {
    override fun onCompleted(task: ViewUtils?) {
        LogUtils.log("download onCompleted")
        // Views are touched, so every state change except onPrepare and onAlreadyDownload is
        // posted to the UI thread.
        ThreadUtils.runOnUiThread {
            onDownloadDone(activity, playWhenDone)
        }
    }

    override fun onAlreadyDownload() {
        LogUtils.log("download onAlreadyDownload")
        // Leaves the panel unchanged: it either plays or shows a toast, on the calling thread.
        if (playWhenDone) {
            DISPW.playDownloaded(activity)
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onCancel(task: ViewUtils?) {
        LogUtils.log("download onCancel")
        ThreadUtils.runOnUiThread {
            hideDownloadLayout(activity)
        }
    }

    override fun onPause(task: ViewUtils?) {
        LogUtils.log("download onPause")
        ThreadUtils.runOnUiThread {
            hideDownloadOnPause(activity)
        }
    }

    override fun onError(task: ViewUtils?, e: Int) {
        LogUtils.log("download onError")
        ThreadUtils.runOnUiThread {
            onDownloadFailed(activity)
        }
    }

    /**
     * Only logs; the panel is first shown in onStart.
     */
    override fun onPrepare(task: ViewUtils?) {
        LogUtils.log("download onPrepare")
    }

    override fun onDownloading(task: ViewUtils?) {
        LogUtils.log("download onDownloading")
        ThreadUtils.runOnUiThread {
            updateProgress(activity, task)
        }
    }

    override fun onStart(task: ViewUtils?) {
        LogUtils.log("download onStart")
        ThreadUtils.runOnUiThread {
            showDownloadLayout(activity)
        }
    }

    companion object {
        fun updateProgress(activity: DISPW, task: ViewUtils?) {
            // toInt drops the fraction, so 42.7 shows as "42%"; a null task or progress shows
            // "null%".
            activity.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }

        fun hideDownloadLayout(activity: DISPW) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        fun onDownloadDone(activity: DISPW, playWhenDone: Boolean) {
            // The panel is hidden before playback starts or the success toast appears.
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (playWhenDone) {
                DISPW.playDownloaded(activity)
            } else {
                ToastUtils.show("下载成功")
            }
        }

        fun showDownloadLayout(activity: DISPW) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }

        /**
         * Pause hides the panel just like cancel does.
         */
        fun hideDownloadOnPause(activity: DISPW) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        fun onDownloadFailed(activity: DISPW) {
            // The offline toast appears only when there is no connection; the panel is hidden in
            // every case.
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }
}
