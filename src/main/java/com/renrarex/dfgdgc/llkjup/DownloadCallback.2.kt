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

/**
 * openAfterDownload chooses the finish step: true opens the permission dialog, false shows a
 * toast. Most events change views through ThreadUtils.runOnUi.
 */
class DownloadCallback(
    private val openAfterDownload: Boolean,
    private val fragment: RingHomeFragment
) : PreferenceStore {

    override fun onCompleted(task: ViewUtils) {
        LogUtils.d("download onCompleted")
        ThreadUtils.runOnUi { finishDownload(fragment, openAfterDownload) }
    }

    override fun onAlreadyDownload() {
        LogUtils.d("download onAlreadyDownload")
        if (openAfterDownload) {
            RingHomeFragment.showPermissionDialog(fragment)
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onCancel(task: ViewUtils) {
        LogUtils.d("download onCancel")
        ThreadUtils.runOnUi { hideDownloadLayout(fragment) }
    }

    override fun onPause(task: ViewUtils) {
        LogUtils.d("download onPause")
        // Pausing hides the progress layout the same way cancelling does.
        ThreadUtils.runOnUi { hideDownloadLayoutQuietly(fragment) }
    }

    override fun onError(task: ViewUtils, errorCode: Int) {
        LogUtils.d("download onError")
        ThreadUtils.runOnUi { showNetworkError(fragment) }
    }

    override fun onPrepare(task: ViewUtils) {
        LogUtils.d("download onPrepare")
    }

    override fun onDownloading(task: ViewUtils) {
        LogUtils.d("download onDownloading")
        ThreadUtils.runOnUi { updateDownloadPercent(fragment, task) }
    }

    override fun onStart(task: ViewUtils) {
        LogUtils.d("download onStart")
        ThreadUtils.runOnUi { showDownloadLayout(fragment) }
    }

    companion object {

        fun updateDownloadPercent(fragment: RingHomeFragment, task: ViewUtils?) {
            (fragment.findCachedViewById(R.id.tv_load_percent) as TextView)
                .text = "${task?.progress?.toInt()}%"
        }

        fun hideDownloadLayout(fragment: RingHomeFragment) {
            (fragment.findCachedViewById(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }

        fun finishDownload(fragment: RingHomeFragment, openAfterDownload: Boolean) {
            (fragment.findCachedViewById(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
            // Same choice as onAlreadyDownload, taken after the layout is hidden.
            if (openAfterDownload) {
                RingHomeFragment.showPermissionDialog(fragment)
            } else {
                ToastUtils.show("下载成功")
            }
        }

        fun showDownloadLayout(fragment: RingHomeFragment) {
            (fragment.findCachedViewById(R.id.ll_download) as LinearLayout).visibility =
                View.VISIBLE
        }

        fun hideDownloadLayoutQuietly(fragment: RingHomeFragment) {
            (fragment.findCachedViewById(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }

        fun showNetworkError(fragment: RingHomeFragment) {
            // The toast appears only when there is no connection, but the layout is hidden on
            // every error.
            if (!NetworkUtils.isNetworkConnected()) {
                Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            (fragment.findCachedViewById(R.id.ll_download) as LinearLayout).visibility =
                View.GONE
        }
    }
}
