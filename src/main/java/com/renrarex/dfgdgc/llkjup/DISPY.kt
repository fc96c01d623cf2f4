/*
 * Shows the first three rings of each ranking found under the column in "subid", one list per
 * ranking, and shares playback and the set-ring flow with RingRankActivity. initView must run
 * before retryLoad: it creates the MediaPlayer and binds the row listeners and recycler views,
 * then retryLoad fills the lists and wires each ranking's title. A tap on a rising or new row
 * clears the playing mark of all four lists before its preview starts.
 */
package com.renrarex.dfgdgc.llkjup

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.PreferenceStore
import app.ext.core.showVideoAd
import app.net.core.ApiClient
import app.permission.util.PermissionDialog
import app.permission.util.requestPermission
import app.util.core.ClickHelper
import app.util.core.TopBarHelper
import com.fgdgfg.bnvbgf.HotRingAdapter
import com.hfhgvv.bnmhgf.RingListResponse
import com.telderix.ui.rank.RingRankActivity
import com.ys.callshow.sound.wave.R
import common.dialog.core.RingActionDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import java.util.UUID

/**
 * The rankings: the first rings of the hot, rising, new and popular rankings, the child columns of
 * the column in "subid". A ranking's title opens the whole ranking in RingRankActivity, whose
 * preview, download and set-ring steps this screen shares.
 */
class DISPY : RingRankActivity() {

    val hotAdapter = HotRingAdapter(this)
    val risingAdapter = HotRingAdapter(this)
    val newAdapter = HotRingAdapter(this)
    val popularAdapter = HotRingAdapter(this)
    /**
     * Index i of adapters, RANKS, HEADERS and LISTS is the same ranking, so these four lists must
     * stay in the same order.
     */
    private val adapters = listOf(hotAdapter, risingAdapter, newAdapter, popularAdapter)

    val hotList get() = hotAdapter.data
    val risingList get() = risingAdapter.data
    val newList get() = newAdapter.data
    val popularList get() = popularAdapter.data

    var hotIndex = -1
    var popularIndex = -1
    /** The tapped row of the rising or new list. */
    private var rankIndex = -1
    /** The list that played last: 2 hot, 3 rising, 4 new, 5 popular. */
    var playingList = 0
    /**
     * Exposes the inherited isPaused under this name; a rising or new row tap clears it before
     * deciding what to play.
     */
    var keepPlaying: Boolean
        get() = isPaused
        set(value) {
            isPaused = value
        }

    override fun getLayoutId(): Int = R.layout.activity_ring_top

    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.setupTopBar(this, findViewById(R.id.rl_rank_top))
        findViewById<TextView>(R.id.tv_rank_title).text = intent.getStringExtra("name")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickHelper.setOnClick(findViewById(R.id.tv_try_again), object : ClickHelper.Listener {
            override fun onClick() = retryLoad()
        })
        mediaPlayer = MediaPlayer()
        hotAdapter.setOnItemListener(HotItemListener(this))
        risingAdapter.setOnItemListener(rankListener(3) { position ->
            {
                playAudioOf(risingList[position].audiourl)
                risingList.forEach { it.playing = it.id == risingList[position].id }
                risingAdapter.notifyDataSetChanged()
            }
        })
        newAdapter.setOnItemListener(rankListener(4) { NewPlayAction(this, it) })
        popularAdapter.setOnItemListener(PopularItemListener(this))
        LISTS.forEachIndexed { i, id ->
            findViewById<RecyclerView>(id).apply {
                layoutManager = LinearLayoutManager(this@DISPY)
                this.adapter = adapters[i]
            }
        }
    }

    /** Loads the rankings of the column, then the first rings of each. */
    override fun retryLoad() {
        // The job is kept in fetchJob. A missing "subid" or rank id throws inside the try and
        // shows the no-network view, just as a failed request does.
        fetchJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                // Up to 20 rankings are requested. Names not in RANKS are skipped, so a ranking
                // under any other name gets no list.
                val ranks = ApiClient(2).create().fetchMain(params(intent.getStringExtra("subid")!!, 20)).data?.cols.orEmpty()
                for (rank in ranks) {
                    val i = RANKS.indexOf(rank.name)
                    if (i < 0) continue
                    findViewById<TextView>(HEADERS[i]).setOnClickListener {
                        startActivity<RingRankActivity>("subid" to rank.id, "name" to rank.name)
                    }
                    // Only three rings per ranking are fetched here; the whole ranking opens from
                    // its header.
                    adapters[i].setNewData(ApiClient(2).create().getRingList(params(rank.id!!, 3)).data?.toMutableList())
                }
                // The view is hidden only after every ranking has loaded. One failure leaves the
                // earlier lists filled and shows the retry view.
                findViewById<View>(R.id.ll_no_network).visibility = View.GONE
            } catch (e: Exception) {
                findViewById<View>(R.id.ll_no_network).visibility = View.VISIBLE
            }
        }
    }

    /**
     * "tc" is a fresh 32-character hex string for each request: a random UUID without its dashes.
     */
    private fun params(id: String, size: Int) = hashMapOf<String, Any>(
        "a" to PreferenceStore.getString("callshow_key"),
        "id" to id,
        "px" to 0,
        "ps" to size,
        "tc" to UUID.randomUUID().toString().replace("-", ""),
    )

    /** The row listener of the rising and new lists, as HotItemListener is the hot list's. */
    private fun rankListener(list: Int, play: (Int) -> () -> Unit) = object : HotRingAdapter.OnItemListener {
        override fun onItemClick(position: Int, bean: RingListResponse.Data) {
            keepPlaying = false
            // Example: with rising row 1 playing, tapping it again pauses and starts nothing.
            // Tapping row 2, or tapping row 1 while it is paused, starts the preview anew, because
            // the player is then not playing.
            val again = isPlayingOf() && playingList == list && rankIndex == position
            if (again) pausePlaybackOf()
            // Called directly here to clear every list's marks before the next preview, not only
            // when playback ends.
            onCompletion(mediaPlayer)
            if (!again) PermissionDialog.runWithPermission(this@DISPY, play(position))
            playingList = list
            rankIndex = position
        }

        override fun onSelect(bean: RingListResponse.Data) = selectRingOf(bean)
    }

    /** Clears the playing mark of every list. */
    override fun onCompletion(mp: MediaPlayer?) {
        // Redraws all four adapters in full, since a mark may have been set in any of the lists.
        adapters.forEach { list ->
            list.data.forEach { it.playing = false }
            list.notifyDataSetChanged()
        }
    }

    fun isPlayingOf() = isPlayerPlaying()

    fun pausePlaybackOf() = pausePlayback()

    fun playAudioOf(url: String?) = preparePlayer(url)

    fun downloadAudioOf(setAfter: Boolean) = downloadRing(setAfter)

    fun selectRingOf(bean: RingListResponse.Data) {
        currentData = bean
        RingActionDialog(this, bean).apply {
            setListener(object : RingActionDialog.Listener {
                // Both download choices go through the "ring3" video ad first; they differ only in
                // the action run afterwards.
                override fun onDownload() = showVideoAd("ring3", true, 1, DisableDownloadAction(this@DISPY))

                override fun onDownloadWithLoading() = showVideoAd("ring3", true, 1, EnableDownloadAction(this@DISPY))

                override fun onShare() = requestPermission(this@DISPY, SetColorRingAction(this@DISPY, bean))
            })
        }.show()
    }

    private companion object {
        val RANKS = listOf("最热榜", "飙升榜", "最新榜", "人气榜")
        /**
         * HEADERS[i] and LISTS[i] belong to RANKS[i]. The playingList codes are that index plus 2.
         */
        val HEADERS = listOf(R.id.tv_rank_hot, R.id.tv_rank_rising, R.id.tv_rank_new, R.id.tv_rank_popular)
        val LISTS = listOf(R.id.rcv_rank_hot, R.id.rcv_rank_rising, R.id.rcv_rank_new, R.id.rcv_rank_popular)
    }
}
