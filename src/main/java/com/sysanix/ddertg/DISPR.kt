/*
 * Runs a video preview over the list decoded from the "list" JSON extra, starting at "position".
 * show() loads a video and updates the labels, and vertical flings step the index. Stepping past
 * the end fetches the next page of column "colId" and appends it to the list. The menu and buttons
 * hand work to action objects, which call back through getSelectedVideo, getCallType,
 * recordAction, dismissDialog and refresh. Mute state is shared through PreviewSound and the
 * "isNoVoice" preference, and the visibility of the call preview through "VideoClick".
 */
package com.sysanix.ddertg

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.google.gson.Gson
import com.hfhgvv.bnmhgf.VideoListResponse
import com.network.api.ApiFactory
import com.permission.util.requestPermission
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.ys.callshow.sound.wave.R
import com.yuijhn.mmnjhg.PreviewSound

import app.common.util.OptionDialog
import app.common.util.PreferenceStore
import app.dialog.util.ConfirmDialog
import app.web.util.StringUtils
import kotlinx.android.synthetic.main.activity_video_preview.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.UUID

/**
 * The video preview: plays the chosen video of the list it was given, pages on through that list
 * (and the column's next pages) by swiping, and sets the video as the call video or the ring.
 */
class DISPR : BaseActivity() {
    private var videos: MutableList<VideoListResponse.DataDTO> = ArrayList()
    private var position = 0
    private var colId: String? = null
    private var page = 0
    private var callType: String? = null
    private var optionDialog: OptionDialog? = null
    private var pageJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_video_preview

    override fun initView(savedInstanceState: Bundle?) {
        // A missing list extra makes fromJson return null, which leaves an empty list. In that
        // case the first show() goes straight to fetching a page.
        videos = Gson().fromJson(intent.getStringExtra("list"), Array<VideoListResponse.DataDTO>::class.java)
            ?.toMutableList() ?: ArrayList()
        position = intent.getIntExtra("position", 0)
        colId = intent.getStringExtra("colId")
        page = intent.getIntExtra("page", 0)
        // Clearing VideoClick makes the call preview panel start hidden each time the screen
        // opens.
        PreferenceStore.put("VideoClick", false)
        iv_voice.setImageResource(if (PreferenceStore.getBoolean("isNoVoice")) R.mipmap.jy else R.mipmap.yx)
        // Runs each time a new path is prepared. It loops the video, hands the player to
        // PreviewSound so the voice toggle can reach it, and applies the stored mute setting.
        video_view.setOnPreparedListener { player ->
            player.isLooping = true
            PreviewSound.player = player
            PreviewSound.setVolume(if (PreferenceStore.getBoolean("isNoVoice")) 0 else 1)
            player.start()
        }
    }

    override fun initListeners() {
        iv_back.setOnClickListener { finish() }
        iv_voice.setOnClickListener { VoiceToggleAction(this)() }
        tv_set_call.setOnClickListener { SzldxCallAction(this).onAction() }
        tv_more.setOnClickListener {
            optionDialog = OptionDialog(this)
                .addOption("设为来电视频", CallAction(this))
                .addOption("设为铃声", DownloadAction(this))
                .addOption("预览来电", PlayAction(this))
            optionDialog?.show()
        }
        tv_preview_set.setOnClickListener { SecondCallAction(this).onAction() }
        tv_preview_hangup.setOnClickListener {
            PreferenceStore.put("VideoClick", false)
            refresh()
        }
        // A swipe up shows the next video, a swipe down the previous one.
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Flings that are mostly horizontal return false and change nothing.
                if (Math.abs(velocityY) < Math.abs(velocityX)) return false
                // A negative velocityY is an upward swipe. From position 3, an up fling shows 4
                // and a down fling shows 2.
                show(if (velocityY < 0) position + 1 else position - 1)
                return true
            }
        })
        // Returning true claims every touch, so the detector sees whole gestures.
        fl_preview.setOnTouchListener { _, event -> detector.onTouchEvent(event); true }
    }

    override fun initData() {
        // BaseActivity calls this after initListeners, so the views are already wired when the
        // first video loads.
        show(position)
    }

    override fun onDestroy() {
        // Cancels a page fetch still in flight before the views go away, and drops the player
        // reference held by PreviewSound.
        pageJob?.cancel()
        PreviewSound.player = null
        super.onDestroy()
    }

    private fun show(index: Int) {
        // An index at or past the end starts a fetch instead. A negative index gets null from
        // getOrNull and is ignored.
        if (index >= videos.size) return loadNextPage()
        val video = videos.getOrNull(index) ?: return
        position = index
        video_view.setVideoPath(StringUtils.playableUrl(video.url))
        refresh()
    }

    /** Appends the column's next page and moves on to its first video. */
    private fun loadNextPage() {
        val id = colId ?: return
        // A second swipe while a fetch is running does nothing.
        if (pageJob?.isActive == true) return
        requestPermission { key ->
            pageJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    // px is the next page number, so page 0 from the intent requests page 1. ps
                    // asks for 10 videos, and tc is a fresh 32-character hex UUID for each
                    // request.
                    val map = hashMapOf<String, Any>(
                        "a" to key, "id" to id, "px" to page + 1, "ps" to 10,
                        "tc" to UUID.randomUUID().toString().replace("-", "")
                    )
                    val list = ApiFactory(2).create().fetchVideoList(map).data ?: return@launch
                    // A null or empty result leaves page unchanged, so a later swipe asks for the
                    // same page again.
                    if (list.isEmpty()) return@launch
                    page++
                    videos.addAll(list)
                    // When the fetch came from a swipe past the last video, position + 1 is the
                    // first appended video.
                    show(position + 1)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun getSelectedVideo(): VideoListResponse.DataDTO? = videos.getOrNull(position)

    fun getCallType(): String? = callType

    /** Records what the chosen option sets ("call" or "download") and asks to confirm it. */
    fun recordAction(type: String) {
        callType = type
        // Any type other than "call" gets the ringtone prompt.
        val message = if (type == "call") "设为来电视频？" else "设为铃声？"
        // callType is stored before the dialog shows, so getCallType returns the chosen option
        // while the dialog is open.
        ConfirmDialog(this, message, CallShowRingAction(this), EmptyAction()).show()
    }

    fun dismissDialog() {
        optionDialog?.dismiss()
    }

    /** Shows the call preview while "VideoClick" is set, and whether this video is the call video. */
    fun refresh() {
        ll_call_preview.visibility = if (PreferenceStore.getBoolean("VideoClick")) View.VISIBLE else View.GONE
        val callVideo = PreferenceStore.getString("CallPhoneVideo")
        // An empty stored value never counts as a match. The comparison uses the same playableUrl
        // form that show() passes to setVideoPath.
        val isCallVideo = callVideo.isNotEmpty() && callVideo == StringUtils.playableUrl(getSelectedVideo()?.url)
        tv_set_call.text = if (isCallVideo) "当前来电视频" else "设为来电秀"
    }
}
