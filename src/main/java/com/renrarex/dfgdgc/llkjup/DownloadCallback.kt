/*
 * Receives download-task events and reflects them in the ll_download panel of one host, either the
 * rank activity or the ring home fragment. The private constructor is reachable only through the
 * two secondary ones, and each sets exactly one host. Every event checks fragment first and
 * otherwise dereferences activity with !!. Start shows the panel, progress rewrites the percent
 * text, and finish, pause, cancel and error hide it, through one companion helper per host.
 * onPrepare only logs, and onAlreadyDownload acts without posting to the UI thread.
 */
package com.renrarex.dfgdgc.llkjup

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.common.util.LogUtils
import app.common.util.NetworkUtils
import app.common.util.ThreadUtils
import app.common.util.ToastUtils
import app.download.core.DownloadTask
import com.ys.callshow.sound.wave.R
import com.telderix.ui.rank.RingRankActivity

// Mirrors the download state in the activity's download panel; a finished download is
// handed on to playDownloaded when playWhenDone is set.
/**
 * With the ring home fragment, openAfterDownload chooses the finish step: true runs afterDownload,
 * false shows a toast. Most events change views through ThreadUtils.runOnUi.
 */
class DownloadCallback private constructor(
    private val playWhenDone: Boolean,
    private val activity: RingRankActivity?,
    private val fragment: RingHomeFragment?,
    private val afterDownload: () -> Unit
) : app.download.core.DownloadCallback {

    /**
     * Activity host: afterDownload is an empty lambda and goes unused here, because finishing on
     * this path calls activity.playDownloaded instead.
     */
    constructor(playWhenDone: Boolean, activity: RingRankActivity) : this(playWhenDone, activity, null, {})

    /**
     * Fragment host: the flag is stored as playWhenDone, and activity stays null, so every event
     * takes the fragment branch.
     */
    constructor(openAfterDownload: Boolean, fragment: RingHomeFragment, afterDownload: () -> Unit) :
        this(openAfterDownload, null, fragment, afterDownload)

    override fun onCompleted(task: DownloadTask) {
        LogUtils.log("download onCompleted")
        ThreadUtils.runOnUi {
            // The panel is hidden before either playing or toasting, inside the UI-thread block.
            if (fragment != null) finishDownload(fragment, playWhenDone, afterDownload) else onDownloadDone(activity!!, playWhenDone)
        }
    }

    override fun onAlreadyDownload() {
        LogUtils.log("download onAlreadyDownload")
        if (playWhenDone) {
            // This runs on whatever thread delivers the event, unlike the other handlers, which go
            // through runOnUi.
            if (fragment != null) afterDownload() else activity!!.playDownloaded()
        } else {
            // Both hosts take this toast when playWhenDone is false.
            ToastUtils.show("已下载")
        }
    }

    override fun onCancel(task: DownloadTask) {
        LogUtils.log("download onCancel")
        ThreadUtils.runOnUi {
            if (fragment != null) hideDownloadLayout(fragment) else hideDownloadLayout(activity!!)
        }
    }

    override fun onPause(task: DownloadTask) {
        LogUtils.log("download onPause")
        ThreadUtils.runOnUi {
            // Pausing has the same visible effect as cancelling: the panel is hidden in either
            // host.
            if (fragment != null) hideDownloadLayoutQuietly(fragment) else hideDownloadOnPause(activity!!)
        }
    }

    override fun onError(task: DownloadTask, e: Int) {
        LogUtils.log("download onError")
        ThreadUtils.runOnUi {
            // The error code e is ignored, and both hosts hide the panel whether or not the
            // offline toast appears.
            if (fragment != null) showNetworkError(fragment) else onDownloadFailed(activity!!)
        }
    }

    override fun onPrepare(task: DownloadTask) {
        // The panel stays unchanged until onStart makes it visible.
        LogUtils.log("download onPrepare")
    }

    override fun onDownloading(task: DownloadTask?) {
        LogUtils.log("download onDownloading")
        ThreadUtils.runOnUi {
            // task may be null; the helpers pass it on unchecked.
            if (fragment != null) updateDownloadPercent(fragment, task) else updateProgress(activity!!, task)
        }
    }

    override fun onStart(task: DownloadTask) {
        LogUtils.log("download onStart")
        ThreadUtils.runOnUi {
            if (fragment != null) showDownloadLayout(fragment) else showDownloadLayout(activity!!)
        }
    }

    companion object {
        fun updateProgress(activity: RingRankActivity, task: DownloadTask?) {
            // A fractional progress such as 42.7 is truncated by toInt to "42%". A null task or
            // progress renders as "null%".
            activity.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }

        fun hideDownloadLayout(activity: RingRankActivity) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        /**
         * The panel is hidden first, so playback or the success toast follows an already collapsed
         * panel.
         */
        fun onDownloadDone(activity: RingRankActivity, playWhenDone: Boolean) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (playWhenDone) {
                activity.playDownloaded()
            } else {
                ToastUtils.show("下载成功")
            }
        }

        fun showDownloadLayout(activity: RingRankActivity) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }

        fun hideDownloadOnPause(activity: RingRankActivity) {
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        fun onDownloadFailed(activity: RingRankActivity) {
            // The toast appears only when NetworkUtils reports no network; either way, the panel
            // is then hidden.
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            activity.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        /**
         * Same text as updateProgress, but the view comes from the fragment's findViewCached and
         * is cast to TextView.
         */
        fun updateDownloadPercent(fragment: RingHomeFragment, task: DownloadTask?) {
            (fragment.findViewCached(R.id.tv_load_percent) as TextView)
                .text = "${task?.progress?.toInt()}%"
        }

        fun hideDownloadLayout(fragment: RingHomeFragment) {
            (fragment.findViewCached(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }

        /**
         * This mirrors onDownloadDone, except that the caller's afterDownload replaces
         * activity.playDownloaded.
         */
        fun finishDownload(fragment: RingHomeFragment, openAfterDownload: Boolean, afterDownload: () -> Unit) {
            (fragment.findViewCached(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
            if (openAfterDownload) {
                afterDownload()
            } else {
                ToastUtils.show("下载成功")
            }
        }

        fun showDownloadLayout(fragment: RingHomeFragment) {
            (fragment.findViewCached(R.id.ll_download) as LinearLayout).visibility =
                View.VISIBLE
        }

        /**
         * The effect is identical to hideDownloadLayout(fragment); only the event that calls it
         * differs.
         */
        fun hideDownloadLayoutQuietly(fragment: RingHomeFragment) {
            (fragment.findViewCached(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }

        fun showNetworkError(fragment: RingHomeFragment) {
            if (!NetworkUtils.isNetworkAvailable()) {
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the error arrives.
                Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            (fragment.findViewCached(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }
    }
}
