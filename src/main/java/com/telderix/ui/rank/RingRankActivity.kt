/*
 * Shows one ranked list of ring tones, chosen by the "subid" and "name" extras, and loads it page
 * by page from RingApi into a HotRingAdapter. Each row can preview its sound through one shared
 * MediaPlayer, and the user can download a ring and set it. getDataList replaces or appends to
 * dataList depending on pageIndex, then binds the row listener again. A play tap goes through
 * requestPermission to preparePlayer, and a row tap opens RingActionDialog. Setting a ring runs
 * through requestPermission, the write-settings check, SetRingDialog and the share dialog, all
 * reading currentData, which playRing must set first.
 */
package com.telderix.ui.rank

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.hfhgvv.bnmhgf.RingListResponse
import com.rings.adapter.HotRingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.ys.callshow.sound.wave.R
import app.dialog.core.PermissionDialog
import common.dialog.core.RingActionDialog
import app.download.core.DownloadCallback
import app.download.core.DownloadTask
import app.download.core.DownloadUtil
import common.net.core.RingApi
import app.permission.util.requestPermission
import app.ext.core.showVideoAd
import app.ui.core.ui.SetRingDialog
import app.ui.core.net.ICPOpener
import app.util.core.ClickHelper
import app.common.util.LogUtils
import app.common.util.NetworkUtils
import app.common.util.PreferenceStore
import app.common.util.ThreadUtils
import app.common.util.ToastUtils
import app.util.core.TopBarHelper
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as its own MediaPlayer completion listener, so preparePlayer registers the activity and
 * onPause can call onCompletion directly to clear a row's playing mark.
 */
open class RingRankActivity : BaseActivity(), MediaPlayer.OnCompletionListener {

    /**
     * Holds the job of the latest page request and is replaced on each getDataList call; onDestroy
     * cancels whichever job it holds.
     */
    private var ringDataJob: Job? = null
    /**
     * Created once in initView and reused for every preview through reset; it is null only after
     * onDestroy releases it.
     */
    protected var mediaPlayer: MediaPlayer? = null
    /**
     * True from prepareAsync until preparedListener fires; while it is true, pausePlayback returns
     * without pausing.
     */
    private var isPreparing = false
    /**
     * No method of this class assigns it; onDestroy cancels it if it holds a job.
     */
    protected var fetchJob: Job? = null
    /**
     * Set to false on each play tap; onPause pauses and clears the mark only while it is false.
     */
    var isPaused = false
    /**
     * Adapter position of the last play tap, -1 before any tap. onCompletion unmarks this row, and
     * a tap on the same position while playing pauses instead of restarting.
     */
    private var currentPlayIndex = -1
    /**
     * Rows behind the adapter: replaced by the page-0 list and appended to for later pages.
     */
    private var dataList: MutableList<RingListResponse.Data> = ArrayList()
    var adapter: HotRingAdapter? = null
    private var subId: String? = null
    /**
     * Read from the "name" extra and only used to pick the top bar background.
     */
    private var rankName: String? = ""
    /**
     * Zero-based page sent as "px"; 0 means refresh (replace) and any higher value means load more
     * (append).
     */
    private var pageIndex = 0
    /**
     * Ring chosen in playRing; the download, set and share steps all read it.
     */
    protected var currentData: RingListResponse.Data? = null

    /**
     * Starts playback once async preparation finishes and clears isPreparing, which lets
     * pausePlayback act again.
     */
    private val preparedListener =
        MediaPlayer.OnPreparedListener {
            isPreparing = false
            mediaPlayer?.start()
        }

    override fun getLayoutId(): Int = 2131492898

    /**
     * Reads the extras, creates the player and wires the list, back button, retry and refresh
     * controls; initView itself requests no page, and loading runs through loadRingList or the
     * refresh listener.
     */
    override fun initView(savedInstanceState: Bundle?) {
        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst2", true)
        TopBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        TopBarHelper.setLightStatusBar(this, true)
        // subId is later sent as "id" with !!, so a launch without this extra makes getDataList
        // throw, and its catch turns that into the no-network panel.
        subId = intent.getStringExtra("subid")
        rankName = intent.getStringExtra("name")
        mediaPlayer = MediaPlayer()

        // Only the four listed rank names change the top bar background; any other name, or none,
        // keeps the layout's own.
        when (rankName) {
            "人气榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(2131558403)
            }
            "最新榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(2131558404)
            }
            "最热榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(2131558402)
            }
            "飙升榜" -> {
                findViewById<RelativeLayout>(R.id.rl_classify_top).setBackgroundResource(2131558400)
            }
        }
        // Vertical, non-reversed list.
        findViewById<RecyclerView>(R.id.rcv_video).apply {
            layoutManager = LinearLayoutManager(this@RingRankActivity, LinearLayoutManager.VERTICAL, false)
        }

        adapter = HotRingAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //重新加载
        ClickHelper.setOnClick(
            findViewById<TextView>(R.id.tv_try_again),
            object : ClickHelper.Listener {
                // Passes true so that, if the network is still missing, a toast is shown as well.
                override fun onClick() {
                    loadRingList(true)
                }
            },
        )
        // Called with ?., so a layout without refreshLayout gets no refresh or load-more listener.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A pull-down restarts from page 0 so the response replaces dataList.
                    pageIndex = 0
                    showNoNetworkOrList()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Advanced before the request so that getDataList sends the next page and
                    // appends its rows.
                    pageIndex++
                    showNoNetworkOrList()
                }
            })
        }
    }

    /**
     * Reloads with isFirst left false, so no toast appears when offline.
     */
    override fun retryLoad() {
        loadRingList()
    }

    /**
     * Shows either the list or the no-network panel, always hides the download panel, and fetches
     * only when online. isFirst defaults to false and is true only from the retry tap, where an
     * offline result also shows a toast.
     */
    private fun loadRingList(isFirst: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<ViewGroup?>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            getDataList()
        } else {
            findViewById<ViewGroup?>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (isFirst!!) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Does the same view switching as loadRingList but never shows the toast; the refresh and
     * load-more gestures use it.
     */
    private fun showNoNetworkOrList() {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<ViewGroup?>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            getDataList()
        } else {
            findViewById<ViewGroup?>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }

    /**
     * Both download choices pass downloadRing to showVideoAd as its lambda: the plain one with
     * false, the loading one with true, which continues to setting the ring. Share asks for
     * permission before opening a page built from the ring's id.
     */
    fun playRing(data: RingListResponse.Data) {
        // Stored before the dialog opens so that downloadRing and the set steps use this ring.
        currentData = data
        val dialog =
            RingActionDialog(this, data).apply {
                setListener(
                    object : RingActionDialog.Listener {
                        override fun onDownload() {
                            this@RingRankActivity.showVideoAd("ring3", true, 1) { downloadRing(false) }
                        }

                        override fun onDownloadWithLoading() {
                            this@RingRankActivity.showVideoAd("ring3", true, 1) { downloadRing(true) }
                        }

                        override fun onShare() {
                            requestPermission(this@RingRankActivity) {
                                val url = "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=" + data.id
                                ICPOpener.open(this@RingRankActivity, url, "设置彩铃")
                            }
                        }
                    },
                )
            }
        dialog.show()
    }

    /**
     * flag decides what success leads to: true continues to setRingFromDownload, false only shows
     * a toast. ll_download appears on onStart, its percent label updates on each onDownloading,
     * and it is hidden on completion, cancel, pause and error.
     */
    fun downloadRing(flag: Boolean) {
        DownloadUtil.download(currentData?.audiourl, object : DownloadCallback {
            override fun onCompleted(task: DownloadTask) {
                LogUtils.log("download onCompleted")
                ThreadUtils.runOnUi {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    if (flag) {
                        setRingFromDownload()
                    } else {
                        ToastUtils.show("下载成功")
                    }
                }
            }

            // Runs its branch directly, without ThreadUtils.runOnUi, and leaves ll_download as it
            // is.
            override fun onAlreadyDownload() {
                LogUtils.log("download onAlreadyDownload")
                if (flag) {
                    setRingFromDownload()
                } else {
                    ToastUtils.show("已下载")
                }
            }

            override fun onCancel(task: DownloadTask) {
                LogUtils.log("download onCancel")
                ThreadUtils.runOnUi {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask) {
                LogUtils.log("download onPause")
                ThreadUtils.runOnUi {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onError(task: DownloadTask, code: Int) {
                LogUtils.log("download onError")
                ThreadUtils.runOnUi {
                    // The toast appears only when the network is down; any other error just closes
                    // the panel.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        android.widget.Toast.makeText(
                            this@RingRankActivity,
                            "网络连接异常！",
                            android.widget.Toast.LENGTH_LONG,
                        ).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPrepare(task: DownloadTask) {
                LogUtils.log("download onPrepare")
            }

            override fun onStart(task: DownloadTask) {
                LogUtils.log("download onStart")
                ThreadUtils.runOnUi {
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.log("download onDownloading")
                ThreadUtils.runOnUi {
                    // A null task or progress shows as "null%"; toInt truncates, so a progress of
                    // 99.9 shows as 99%.
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }
        })
    }

    /**
     * Asks for permission, then checks system-settings write access.
     */
    private fun setRingFromDownload() {
        requestPermission(this) { requestWriteSettingsPermission() }
    }

    /**
     * Does nothing while preparation is pending or while nothing plays; otherwise it pauses and
     * leaves the row marks to the caller.
     */
    fun pausePlayback() {
        if (hasPlayingAudio()) {
            return
        }
        if (!isPlayerPlaying()) {
            return
        }
        mediaPlayer?.pause()
    }

    /**
     * Leaving the screen pauses an active preview and clears its row mark through onCompletion;
     * when isPaused is true the player is left as it is.
     */
    override fun onPause() {
        super.onPause()
        if (isPlayerPlaying()) {
            if (!isPaused) {
                pausePlayback()
                onCompletion(mediaPlayer)
            }
        }
    }

    /**
     * Clears the mark only on the row at currentPlayIndex, if a refresh has not made the list
     * shorter than that, then redraws the whole list.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        dataList.getOrNull(currentPlayIndex)?.playing = false
        adapter?.notifyDataSetChanged()
    }

    fun isPlayerPlaying(): Boolean {
        return mediaPlayer?.isPlaying == true
    }

    /**
     * True only between prepareAsync and the prepared callback, not while the sound is playing.
     */
    private fun hasPlayingAudio(): Boolean {
        return mediaPlayer != null && isPreparing
    }

    /** 加载榜单铃声列表 (pageIndex 为 0 时刷新, 否则追加) */
    private fun getDataList() {
        // Launched on Dispatchers.Main in a new scope, so the view calls after the request run on
        // the main thread; its only cancellation is the one in onDestroy.
        ringDataJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // "px" carries pageIndex, "ps" the page size of 20, and "tc" a fresh 32-character
                // hex UUID with its dashes removed on every call.
                val params = HashMap<String, Any>().apply {
                    put("a", PreferenceStore.getString("callshow_key"))
                    put("id", subId!!)
                    put("px", pageIndex)
                    put("ps", 20)
                    put("tc", UUID.randomUUID().toString().replace("-", ""))
                }
                val response = RingApi(2).create().getRingList(params)
                // Ends whichever gesture matches the page; the catch does the same on failure.
                if (pageIndex == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // A null body turns load more off, and so does a short page: 20 rows keep it on,
                // while 7 rows turn it off.
                if (response.data == null) findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                response.data?.let { list ->
                    if (list.size < 20) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    }
                    if (pageIndex == 0) {
                        // Page 0 adopts the returned list itself as dataList, so later pages
                        // append into that same list.
                        dataList = list as MutableList<RingListResponse.Data>
                        adapter?.setNewData(dataList)
                    } else {
                        dataList.addAll(list as MutableList<RingListResponse.Data>)
                        adapter?.notifyDataSetChanged()
                    }
                    // Set again after every successful response; its closures read dataList and
                    // currentPlayIndex at tap time, so they see the latest list.
                    adapter?.setOnItemListener(object : HotRingAdapter.OnItemListener {
                        override fun onPlayClick(position: Int, bean: RingListResponse.Data) {
                            isPaused = false
                            // A tap on the row that is playing pauses and unmarks all rows. Any
                            // other tap, including one on the same row while it is still
                            // preparing, asks for permission, prepares that url and marks only
                            // rows with the same id.
                            if (isPlayerPlaying() && currentPlayIndex == position) {
                                pausePlayback()
                                dataList.forEach { it.playing = false }
                                adapter?.notifyDataSetChanged()
                            } else {
                                //权限请求
                                requestPermission(this@RingRankActivity) {
                                    preparePlayer(dataList[position].audiourl)
                                    dataList.forEach {
                                        // Marking goes by id, so rows on different pages that
                                        // share an id are all marked.
                                        it.playing = it.id == dataList[position].id
                                    }
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // Set at tap time, before the permission callback runs.
                            currentPlayIndex = position
                        }

                        override fun onItemClick(bean: RingListResponse.Data) {
                            playRing(bean)
                        }
                    })
                }
            } catch (e: Exception) {
                // Any failure, including a null subId or a request error, ends the gesture and
                // shows the no-network panel.
                if (pageIndex == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                findViewById<ViewGroup?>(R.id.refreshLayout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            }
        }
    }

    /**
     * Resets the shared player, loads url and prepares it asynchronously; playback starts in
     * preparedListener. Only IOException is caught, and it is printed while isPreparing keeps its
     * earlier value.
     */
    fun preparePlayer(url: String?) {
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            isPreparing = true
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this@RingRankActivity)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The player is released, playing or not, and both coroutine jobs are cancelled before
     * super.onDestroy.
     */
    override fun onDestroy() {
        if (isPlayerPlaying()) {
            pausePlayback()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        fetchJob?.cancel()
        ringDataJob?.cancel()
        super.onDestroy()
    }

    /**
     * Shown when write-settings access is still denied after the settings screen returns; its
     * confirm does nothing.
     */
    private fun showSetRingDialog() {
        val dialog =
            PermissionDialog(
                this@RingRankActivity,
                1,
            )
        dialog.setListener(
            object : PermissionDialog.Listener {
                override fun onConfirm() {
                }
            },
        )
        dialog.show()
    }

    /**
     * Below API 23 (M) nothing happens. From M on, granted access goes straight to the set dialog;
     * otherwise the system write-settings screen for this package opens and onActivityResult
     * continues the flow.
     */
    private fun requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                showSetRingtoneDialog()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS)
            }
        }
    }

    /**
     * Request code matched in onActivityResult.
     */
    private val REQUEST_CODE_WRITE_SETTINGS = 10001

    /**
     * Ignores resultCode and checks canWrite again: granted leads to the set dialog, denied to the
     * PermissionDialog built with 1.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: android.content.Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Settings.System.canWrite(this)) {
                showSetRingtoneDialog()
            } else {
                showSetRingDialog()
            }
        }
    }

    /**
     * Sets the ring from currentData's url, title and singer. onRingSet leads to the share
     * dialog.
     */
    private fun showSetRingtoneDialog() {
        SetRingDialog.show(
            this,
            currentData?.audiourl,
            currentData?.title,
            currentData?.singer,
            object : SetRingDialog.Listener {
                override fun onRingSet() {
                    showShareDialog()
                }
            },
        )
    }

    /**
     * Builds PermissionDialog without the extra argument that showSetRingDialog passes.
     */
    private fun showShareDialog() {
        val dialog =
            PermissionDialog(
                this@RingRankActivity,
            )
        dialog.setListener(
            object : PermissionDialog.Listener {
                override fun onConfirm() {
                    // Confirming stores the downloaded file's path under "CallShowRing".
                    PreferenceStore.put("CallShowRing", DownloadUtil.getFilePath(currentData?.audiourl))
                }
            },
        )
        dialog.show()
    }

    // What the steps of this screen (RingItemListener, DownloadCallback) read.
    val isPlaying: Boolean get() = isPlayerPlaying()
    /**
     * The setter writes currentPlayIndex directly, so onCompletion and the same-row pause check
     * use the new value.
     */
    var playingPosition: Int
        get() = currentPlayIndex
        set(value) {
            currentPlayIndex = value
        }
    /**
     * Returns the live list, not a copy; a page-0 load swaps in a new list, so a reference held
     * across a refresh keeps the old rows.
     */
    val ringList: MutableList<RingListResponse.Data> get() = dataList

    /**
     * Enters the set flow at the permission step, the same step a finished download with flag true
     * reaches.
     */
    fun playDownloaded() = setRingFromDownload()
}
