/*
 * Runs the ring home screen: a banner pager, a paged hot-ring list, a search panel of hot words
 * and history, a paged search-result list, and one MediaPlayer that both lists share for previews.
 * initData calls refreshPageState, which runs getData and loadHotWords; getData fills the banner
 * and the column ids, then calls loadRingList. Four content areas are switched by visibility: yc1
 * holds the ring list, yc2 the search results, yc3 the search panel, and ll_no_network the offline
 * message. refreshContent, refreshPageState, refreshSearchView, resetSearch, showSearchPanel and
 * handleLoadError each set those flags their own way. Playback state is shared through currentTab,
 * which picks the list whose playing index onCompletion clears. Views come from findViewCached,
 * whose cache must be emptied in onDestroyView.
 */
package com.renrarex.dfgdgc.llkjup

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.dialog.core.PermissionDialog
import app.dialog.core.RingDialog
import app.download.core.DownloadUtil
import app.ext.core.runAfterAd
import app.ext.core.setOnShortClickListener
import app.ext.core.showVideoAd
import app.ext.core.withPermission
import com.squareup.picasso.Picasso
import app.net.core.ApiClient
import app.transform.core.RoundTransformation
import app.ui.core.net.ICPOpener
import app.ui.core.ui.SetRingDialog
import app.util.core.ClickHelper
import app.common.util.LogUtils
import app.common.util.NetworkUtils
import app.common.util.PreferenceStore
import app.util.core.SearchHistoryHelper
import app.util.core.TopBarHelper
import com.app.ui.feedback.FeedbackActivity
import com.renrarex.dfgdgc.yuhjjk.BaseFragment
import com.fgdgfg.bnvbgf.RingRowAdapter
import com.fgdgfg.bnvbgf.SearchHistoryAdapter
import com.fgdgfg.bnvbgf.SearchRingAdapter
import com.hfhgvv.bnmhgf.HotWordResponse
import com.hfhgvv.bnmhgf.RingColumnResponse
import com.hfhgvv.bnmhgf.RingListResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.ys.callshow.sound.wave.R
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.startActivity
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import com.telderix.ui.rank.RingRankActivity

/**
 * Registered as the player's completion listener in playAudio, and onCompletion is also called
 * directly after a manual pause so the paused row loses its playing mark.
 */
class RingHomeFragment : BaseFragment(), MediaPlayer.OnCompletionListener {
    /**
     * Runs the banner auto-scroll task; onDestroyView removes its callbacks and messages.
     */
    private var handler = Handler()
    // True while the player is still preparing a new source
    private var isPlaying = false
    /**
     * Created in initViews, and released and set to null in onDestroyView; calls on it go through
     * ?. so they do nothing between those two points.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Index into ringList whose playing flag onCompletion clears when currentTab is 2; starts at
     * -1.
     */
    var ringIndex = -1
    /**
     * Holds "ring" for the hot list, or "search", "flow", "history" or "editText" for the way the
     * last search started; the retry button uses it to choose between refreshPageState and
     * refreshSearchView.
     */
    var ringMode = "ring"
    /**
     * Zero-based page of the hot list: reset to 0 on pull-to-refresh and increased by one on
     * load-more. Page 0 also makes the loaders call finishRefresh rather than finishLoadMore.
     */
    private var ringListPage = 0

    /**
     * Replaced by the 3-item request in loadRingList when that request returns data.
     */
    var ringList: MutableList<RingListResponse.Data> = mutableListOf()
    /**
     * Backs hotRingAdapter: replaced on page 0 and appended to on later pages, so row positions
     * from the adapter index into it.
     */
    var hotRingList: MutableList<RingListResponse.Data> = mutableListOf()
    /**
     * Position in hotRingList of the row last started from the hot list (tab 0).
     */
    private var ringPlayingIndex = -1
    /**
     * Backs searchResultAdapter: replaced on search page 0 and appended to on later pages.
     */
    var searchList: MutableList<RingListResponse.Data> = mutableListOf()
    /**
     * Position in searchList of the row last started from the search results (tab 1).
     */
    var searchPlayingIndex = -1
    /**
     * Ring whose dialog selectRing opened last; loadPreview, showSetRingDialog and showRingDialog
     * read its audiourl, title and singer.
     */
    private var currentRing: RingListResponse.Data? = null
    /**
     * Set true on the onAlreadyDownload path before the preview loads, and reset to false by every
     * play tap; while true, onPause leaves playback running.
     */
    var userPaused = false

    var hotRingAdapter: RingRowAdapter? = null
    var searchResultAdapter: SearchRingAdapter? = null
    /**
     * 0 for the hot list, 1 for search results, 2 for ringList; set by the play handlers and read
     * by onCompletion and resetSearch.
     */
    var currentTab = 0

    /**
     * Created in initViews; later code uses it with !!, so that code must run after initViews.
     */
    var searchHistory: SearchHistoryHelper? = null
    var historyAdapter: SearchHistoryAdapter? = null
    /**
     * Zero-based page of the search results, reset to 0 by pull-to-refresh and when the search box
     * empties.
     */
    private var searchPage = 0
    /**
     * Search term sent as "w" by loadSearchList, which reads it with !!. It is set by every search
     * trigger before refreshSearchView runs, and set to an empty string when the box empties.
     */
    var searchWord: String? = null

    /**
     * Items of the banner column found in getData; Myadapter reads them by position modulo their
     * count.
     */
    private var categoryList: List<RingColumnResponse.Data.Col>? = null
    /**
     * Set in getData from one of the matched column ids. loadRingList sends it as "id", and
     * refreshContent reloads the whole page while it is still null or empty.
     */
    private var deviceId: String? = null
    /**
     * Column id from getData, passed as "subid" by three of the shortcut clicks; null until
     * getData has finished.
     */
    private var topColumnId: String? = null
    private var specialColumnId: String? = null
    private var extraColumnId: String? = null

    /**
     * Banner auto-scroll runnable from setupBanner, kept here so a later load or onDestroyView can
     * remove it from the handler.
     */
    private var autoScrollTask: Runnable? = null
    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private val REQUEST_WRITE_SETTINGS = 10000

    /**
     * Registered in playAudio; when preparation ends it clears isPlaying, which stops pauseMusic
     * from treating the player as still preparing, and then starts playback.
     */
    private val preparedListener: MediaPlayer.OnPreparedListener = MediaPlayer.OnPreparedListener {
        isPlaying = false
        mediaPlayer?.start()
    }

    /**
     * Views by resource id, filled lazily by findViewCached and emptied in onDestroyView.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun getLayoutId(): Int = 2131492945

    /**
     * Starts the first load; because error defaults to false, being offline here shows the offline
     * view without a toast.
     */
    override fun initData() {
        refreshPageState()
    }

    /**
     * Wires the views once per view: it creates the player and attaches both result adapters
     * before any data arrives. After that, every list callback sees a non-null adapter and player.
     */
    override fun initViews() {

        PreferenceStore.put("isFirst2", true)

        TopBarHelper.setupTopBar(requireActivity(), findViewCached(R.id.rl_new_ring_top) as RelativeLayout)
        mediaPlayer = MediaPlayer()

        (findViewCached(R.id.rcv_hot_ring) as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; loadRingList supplies its rows with setNewData and sets its click
        // listener.
        hotRingAdapter = RingRowAdapter(requireActivity())
        (findViewCached(R.id.rcv_hot_ring) as RecyclerView).adapter = hotRingAdapter
        (findViewCached(R.id.re_ring_sslb) as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
        searchResultAdapter = SearchRingAdapter(requireActivity())
        (findViewCached(R.id.re_ring_sslb) as RecyclerView).adapter = searchResultAdapter

        ClickHelper.setOnClick(findViewCached(R.id.tv_mine) as ImageView, object : ClickHelper.Listener {
            override fun onClick() {
                startActivity<FeedbackActivity>()
            }
        })
        // Each shortcut starts its activity inside the block given to runAfterAd, with a column id
        // as "subid". These ids stay null until getData has matched them.
        ClickHelper.setOnClick(findViewCached(R.id.fl_ring_list) as FrameLayout, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<DISPY>("subid" to topColumnId, "name" to "铃声排行") }
            }
        })
        ClickHelper.setOnClick(findViewCached(R.id.fl_ring_sheet) as FrameLayout, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<RingRankActivity>("subid" to specialColumnId, "name" to "铃声专题") }
            }
        })
        ClickHelper.setOnClick(findViewCached(R.id.rl_ring_hot) as RelativeLayout, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<DISPY>("subid" to topColumnId, "name" to "铃声排行") }
            }
        })
        ClickHelper.setOnClick(findViewCached(R.id.rl_ring_wh) as RelativeLayout, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<DISPY>("subid" to topColumnId, "name" to "铃声排行") }
            }
        })
        ClickHelper.setOnClick(findViewCached(R.id.rl_ring_dy) as RelativeLayout, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<RingRankActivity>("subid" to extraColumnId, "name" to "抖音收藏热歌") }
            }
        })
        ClickHelper.setOnClick(findViewCached(R.id.tv_hot_song) as TextView, object : ClickHelper.Listener {
            override fun onClick() {
                requireActivity().runAfterAd { startActivity<RingRankActivity>("subid" to deviceId, "name" to "时下流行歌曲") }
            }
        })
        // Retries the load for the current mode: the whole home page in "ring" mode, or the last
        // search in any of the four search modes. Passing true makes an offline retry show a
        // toast.
        ClickHelper.setOnClick(findViewCached(R.id.tv_try_again) as TextView, object : ClickHelper.Listener {
            override fun onClick() {
                when (ringMode) {
                    "ring" -> {
                        refreshPageState(true)
                    }

                    "search", "flow", "history", "editText" -> {
                        refreshSearchView(true)
                    }
                }
            }
        })

        (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Resets to page 0 and pauses playback before reloading, because page 0 replaces
            // hotRingList and the playing index would otherwise point into rows that are gone.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().runAfterAd { }
                ringListPage = 0
                ringMode = "ring"
                if (isMediaPlaying()) {
                    pauseMusic()
                }
                refreshContent()
            }

            // Does not pause playback: the next page is appended, so the playing row keeps its
            // position.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().runAfterAd { }
                ringListPage += 1
                ringMode = "ring"
                refreshContent()
            }
        })
        (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Same as the hot-list refresh, but for the search results: page 0 replaces
            // searchList, so playback is paused first.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().runAfterAd { }
                searchPage = 0
                ringMode = "search"
                if (isMediaPlaying()) {
                    pauseMusic()
                }
                refreshSearchView()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().runAfterAd { }
                searchPage += 1
                ringMode = "search"
                refreshSearchView()
            }
        })

        // Cancel returns to the ring list, clears the box and stops any search preview through
        // resetSearch.
        ClickHelper.setOnClick(findViewCached(R.id.tv_cancel) as TextView, object : ClickHelper.Listener {
            override fun onClick() {
                MobclickAgent.onEvent(requireActivity(), "qx")
                ringMode = "ring"
                resetSearch()
            }
        })

        searchHistory = SearchHistoryHelper()
        historyAdapter = SearchHistoryAdapter()
        // After a history word is deleted, the remaining words are shown newest first, and the
        // ll_no_search_history block is shown only while words remain.
        historyAdapter?.setDeleteListener(object : SearchHistoryAdapter.Listener {
            override fun onItemSelected(name: String) {
                LogUtils.log("delete name $name")
                val keywords = searchHistory!!.removeKeyword(name)
                if (keywords.size > 0) {
                    (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.VISIBLE
                    Collections.reverse(keywords)
                    historyAdapter?.setNewData(keywords)
                    historyAdapter?.notifyDataSetChanged()
                } else {
                    (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.GONE
                }
            }
        })
        // Any exception thrown while the history list is set up is dropped here, so the rest of
        // initViews still runs.
        try {
            (findViewCached(R.id.re_ring_ssls) as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
            val keywords = searchHistory!!.getKeywords()
            if (keywords.size > 0) {
                (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.VISIBLE
            } else {
                (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.GONE
            }
            (findViewCached(R.id.re_ring_ssls) as RecyclerView).adapter = historyAdapter
            historyAdapter?.setNewData(keywords)
            // Reads the words again and reverses them so the position matches the newest-first
            // order on screen. For example, stored [a, b, c] are shown as [c, b, a], and a tap at
            // position 0 searches "c".
            historyAdapter?.setOnItemClickListener { _, _, position ->
                val list = searchHistory!!.getKeywords()
                Collections.reverse(list)
                searchKeyword(list[position].toString())
            }
        } catch (ignored: Exception) {
        }
        (findViewCached(R.id.ll_ring_qkls) as LinearLayout).setOnShortClickListener {
            searchHistory!!.clearHistory()
            val keywordList = searchHistory!!.getKeywords()
            if (keywordList.size <= 0) {
                (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.GONE
            } else {
                (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility = View.VISIBLE
                historyAdapter?.setNewData(keywordList)
                historyAdapter?.notifyDataSetChanged()
            }
        }

        val editView = findViewCached(R.id.ring_r) as EditText
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Emptying the box resets the search page and term, so the next search starts from
                // page 0.
                val editable = (findViewCached(R.id.ring_r) as EditText).text
                if (editable.length == 0) {
                    searchPage = 0
                    searchWord = ""
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // Tapping the search box opens the panel of hot words and search history.
        editView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showSearchPanel() }
        // A click shows the panel as well, because tapping a box that already has focus does not
        // fire the focus listener.
        editView.setOnClickListener { showSearchPanel() }

        (findViewCached(R.id.ring_r) as EditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The length check runs on the raw text, but the search uses the trimmed word. So
                // "   " passes the check, trims to empty, skips the search and still returns true,
                // with no toast.
                val text = (findViewCached(R.id.ring_r) as EditText).text
                if (text.length > 0) {
                    hideKeyboard()
                    searchWord = (findViewCached(R.id.ring_r) as EditText).text.toString().trim()
                    (findViewCached(R.id.ring_r) as EditText).setSelection((findViewCached(R.id.ring_r) as EditText).text.length)
                    if (!TextUtils.isEmpty(searchWord)) {
                        // Mode, history, pause and the search all run inside the block given to
                        // runAfterAd.
                        requireActivity().runAfterAd {
                            ringMode = "editText"
                            searchHistory!!.saveKeyword(searchWord!!)
                            if (isMediaPlaying()) pauseMusic()
                            refreshSearchView()
                        }
                    }
                    return@setOnEditorActionListener true
                }
                // Shown only for an empty box; the listener then returns false, so the search
                // action is not consumed.
                Toast.makeText(requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
            }
            false
        }

        (findViewCached(R.id.tv_home_bah) as TextView).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ClickHelper.setOnClick(findViewCached(R.id.tv_home_bah) as TextView, object : ClickHelper.Listener {
            override fun onClick() {
                ICPOpener.open(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统")
            }
        })
    }

    /**
     * Starts two coroutines in viewLifecycleOwner's scope, so both are cancelled when the view is
     * destroyed. Both ask for the same page: one for 3 items into ringList, one for 10 items into
     * the hot list, and they may finish in either order.
     */
    private fun loadRingList() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val map = HashMap<String, Any>()
                // Every request in this class sends the stored "callshow_key" value as "a" and a
                // fresh "tc".
                map["a"] = PreferenceStore.getString("callshow_key")
                map["id"] = deviceId!!
                map["px"] = ringListPage
                map["ps"] = 3
                // A random UUID without its four dashes, so 32 hex characters, new for each
                // request.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val body = ApiClient(2).create().getRingList(map)
                // Null data leaves ringList as it was.
                if (body.data == null) return@launch
                ringList = body.data as MutableList<RingListResponse.Data>
            } catch (e: Exception) {
                handleLoadError(e)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = PreferenceStore.getString("callshow_key")
                map["id"] = deviceId!!
                map["px"] = ringListPage
                map["ps"] = 10
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val body = ApiClient(2).create().getRingList(map)
                // The matching refresh or load-more indicator is finished before the data is
                // checked, so it stops even when the page is empty.
                if (ringListPage == 0) {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishRefresh()
                } else {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishLoadMore()
                }
                // An empty page ends the paging as a short one does.
                if (body.data == null) {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                    return@launch
                }
                // Fewer than 10 rows means the last page. For example, 7 rows turn load-more off;
                // exactly 10 leave it on, and if the next page then comes back null, load-more
                // turns off there.
                if (body.data!!.size < 10) {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                } else {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                }
                // Page 0 replaces the list with setNewData; later pages are appended to
                // hotRingList and the adapter is told to redraw.
                if (ringListPage == 0) {
                    hotRingList = body.data as MutableList<RingListResponse.Data>
                    hotRingAdapter?.setNewData(hotRingList)
                } else {
                    hotRingList.addAll(body.data as MutableList<RingListResponse.Data>)
                    hotRingAdapter?.notifyDataSetChanged()
                }
                // The listener is set again after every page. It reads hotRingList at click time,
                // so it sees the rows appended since.
                hotRingAdapter?.setOnRingClickListener(object : RingRowAdapter.OnRingClickListener {
                    override fun onPlay(position: Int) {
                        userPaused = false
                        // Computed before the pause because pausing changes isMediaPlaying. If row
                        // 2 is playing, tapping row 2 only stops it; tapping row 3 stops row 2 and
                        // starts row 3.
                        val samePlaying = isMediaPlaying() && currentTab == 0 && ringPlayingIndex == position
                        if (isMediaPlaying()) {
                            pauseMusic()
                            // A pause does not fire the player's completion callback, so
                            // onCompletion is called here to clear the previous row's playing
                            // flag.
                            onCompletion(mediaPlayer)
                        }
                        if (samePlaying) return
                        currentTab = 0
                        ringPlayingIndex = position
                        hotRingList[position].playing = true
                        hotRingAdapter?.notifyDataSetChanged()
                        // The row is marked and redrawn before the player is touched; playAudio
                        // runs only when the row has an audio URL.
                        playAudio(hotRingList[position].audiourl ?: return)
                    }

                    override fun onSetRing(position: Int) {
                        selectRing(hotRingList[position])
                    }
                })
            } catch (e: Exception) {
                // On failure the indicator is still finished so the gesture ends; handleLoadError
                // then decides whether to show the offline view.
                if (ringListPage == 0) {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishRefresh()
                } else {
                    (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishLoadMore()
                }
                handleLoadError(e)
            }
        }
    }

    /**
     * Search pages hold 20 rows and are sent with the term as "w". The flow matches loadRingList:
     * finish the indicator, set load-more, then replace or append.
     */
    private fun loadSearchList() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                (findViewCached(R.id.re_ring_sslb) as RecyclerView).layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                val map = HashMap<String, Any>()
                map["a"] = PreferenceStore.getString("callshow_key")
                map["w"] = searchWord!!
                map["px"] = searchPage
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val body = ApiClient(2).create().searchRings(map)
                if (searchPage == 0) {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.finishRefresh()
                } else {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.finishLoadMore()
                }
                // A null first page shows the "not found" text, which includes the search term, in
                // place of the result list.
                if (searchPage == 0 && body.data == null) {
                    (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.re_ring_sslb) as RecyclerView).visibility = View.GONE
                    (findViewCached(R.id.wss) as TextView).visibility = View.VISIBLE
                    (findViewCached(R.id.wss) as TextView).text = "未搜索到${searchWord}铃声"
                    return@launch
                }
                LogUtils.log("get search list ${body.data?.size}")
                // Fewer than 20 rows ends the paging; for example, 20 rows keep load-more on and
                // 13 turn it off.
                if (body.data!!.size < 20) {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                } else {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                }
                if (searchPage == 0) {
                    searchList = body.data as MutableList<RingListResponse.Data>
                    searchResultAdapter?.setNewData(searchList)
                } else {
                    searchList.addAll(body.data as MutableList<RingListResponse.Data>)
                    searchResultAdapter?.notifyDataSetChanged()
                }
                searchResultAdapter?.setOnRingClickListener(object : SearchRingAdapter.OnRingClickListener {
                    // Same toggle as the hot list, but keyed on tab 1 and searchPlayingIndex, so a
                    // row playing in the other list is never taken for the tapped one.
                    override fun onPlay(position: Int) {
                        userPaused = false
                        val samePlaying = isMediaPlaying() && currentTab == 1 && searchPlayingIndex == position
                        if (isMediaPlaying()) {
                            pauseMusic()
                            onCompletion(mediaPlayer)
                        }
                        if (samePlaying) return
                        currentTab = 1
                        searchPlayingIndex = position
                        searchList[position].playing = true
                        searchResultAdapter?.notifyDataSetChanged()
                        playAudio(searchList[position].audiourl ?: return)
                    }

                    override fun onSetRing(position: Int) {
                        selectRing(searchList[position])
                    }
                })
            } catch (e: Exception) {
                if (searchPage == 0) {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.finishRefresh()
                } else {
                    (findViewCached(R.id.refreshLayout2) as SmartRefreshLayout?)?.finishLoadMore()
                }
                handleLoadError(e)
            }
        }
    }

    /**
     * Runs a search from a history tap: it fills the box, saves the word, redraws the history
     * newest first, pauses any preview and loads the results in "history" mode.
     */
    private fun searchKeyword(keyWord: String) {
        (findViewCached(R.id.ring_r) as EditText).setText(Editable.Factory.getInstance().newEditable(keyWord))
        searchWord = keyWord
        searchHistory!!.saveKeyword(keyWord)
        val keywords = searchHistory!!.getKeywords()
        Collections.reverse(keywords)
        historyAdapter?.setNewData(keywords)
        historyAdapter?.notifyDataSetChanged()
        ringMode = "history"
        if (isMediaPlaying()) pauseMusic()
        refreshSearchView()
    }

    /**
     * Opens RingDialog for the ring. onCancel asks for permission and then loads the preview
     * without refresh. onAlreadyDownload shows a video ad, sets userPaused and loads with refresh.
     * onPause shows the same ad and loads without refresh.
     */
    fun selectRing(ring: RingListResponse.Data?) {
        currentRing = ring
        RingDialog(requireActivity(), ring).apply {
            setCallback(object : RingDialog.Callback {
                override fun onCancel() {
                    requireActivity().withPermission {
                        currentRing = ring
                        loadPreview(false)
                    }
                }

                override fun onAlreadyDownload() {
                    requireActivity().showVideoAd("ring3", true, 1) {
                        userPaused = true
                        loadPreview(true)
                    }
                }

                override fun onPause() {
                    requireActivity().showVideoAd("ring3", true, 1) {
                        loadPreview(false)
                    }
                }
            })
            show()
        }
    }

    /**
     * From API 23 on, writing system settings needs the user's grant. Without it, the system
     * screen for this package is opened and the outcome arrives in onActivityResult. Below API 23
     * this method does nothing.
     */
    private fun requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                showSetRingDialog()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + requireActivity().packageName)
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS)
            }
        }
    }

    /**
     * Downloads currentRing's audio. With refresh, the next step is the permission check,
     * write-settings and SetRingDialog; without it, the next step is the dialog that stores the
     * file path.
     */
    fun loadPreview(refresh: Boolean) {
        DownloadUtil.download(currentRing?.audiourl, DownloadCallback(true, this) {
            if (refresh) requestPermissionAndSettings() else showRingDialog()
        })
    }

    /**
     * The pull-to-refresh reload. It shows the ring list and, once the column ids are known,
     * reloads only the list; until then it runs the whole page load again. Offline, it finishes
     * the indicator so the gesture ends.
     */
    private fun refreshContent(error: Boolean? = false) {
        val hasNetwork = NetworkUtils.isNetworkAvailable()
        if (hasNetwork) {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            if (deviceId.isNullOrEmpty())
                refreshPageState() else loadRingList()
        } else {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (ringListPage == 0) {
                (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishRefresh()
            } else {
                (findViewCached(R.id.yc1) as SmartRefreshLayout?)?.finishLoadMore()
            }
            // error is nullable but defaults to false, so this is true only when a caller passes
            // true, as the retry button does.
            if (error!!) {
                Toast.makeText(
                    requireContext(),
                    "请检查网络是否连接!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The whole-page load: with a network it shows the ring list and fetches the columns and hot
     * words together; offline it shows the offline view.
     */
    private fun refreshPageState(error: Boolean? = false) {
        val hasNetwork = NetworkUtils.isNetworkAvailable()
        if (hasNetwork) {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            getData()
            loadHotWords()
        } else {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (error!!) {
                Toast.makeText(
                    requireContext(),
                    "请检查网络是否连接!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Shows the search-result area, with the list visible and the "not found" text hidden, and
     * loads searchPage for searchWord; offline it shows the offline view.
     */
    fun refreshSearchView(error: Boolean? = false) {
        val hasNetwork = NetworkUtils.isNetworkAvailable()
        if (hasNetwork) {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.VISIBLE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.VISIBLE
            (findViewCached(R.id.re_ring_sslb) as RecyclerView).visibility = View.VISIBLE
            (findViewCached(R.id.wss) as TextView).visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            loadSearchList()
        } else {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (error!!) {
                Toast.makeText(
                    requireContext(),
                    "请检查网络是否连接!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Fetches the main columns. The column with the banner name supplies the banner items; the
     * others are matched by id into the four column fields, and loadRingList runs only after that
     * matching.
     */
    private fun getData() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = PreferenceStore.getString("callshow_key")
                map["id"] = "324821"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val body = ApiClient(2).create().fetchMain(map)
                // With no columns nothing else happens, so the banner and the ring list are not
                // loaded.
                if (body.data?.cols != null) {
                    categoryList = body.data?.cols!!.filter { it.name == "轮播图" }[0].cols as List<RingColumnResponse.Data.Col>
                    setupBanner()
                    body.data?.cols!!.filter { it.name != "轮播图" }.forEach {
                        // Each case stores the id it matched, so a field stays null when its
                        // column is missing from the reply.
                        when (it.id) {
                            "310301" -> topColumnId = it.id
                            "315497" -> deviceId = it.id
                            "317133" -> specialColumnId = it.id
                            "317137" -> extraColumnId = it.id
                        }
                    }
                    loadRingList()
                }
            } catch (e: Exception) {
                handleLoadError(e)
            }
        }
    }

    /**
     * Rebuilds the hot-word views. removeAllViews comes first, so a reload does not add the words
     * twice. Each word gets its own inflated view and click handler.
     */
    private fun loadHotWords() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = PreferenceStore.getString("callshow_key")
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val hotWords: HotWordResponse = ApiClient(2).create().getHotWords(map)
                (findViewCached(R.id.fl_jishenyiqu) as DISPD).removeAllViews()
                val size = hotWords.data!!.size
                for (i in 0 until size) {
                    val view = LayoutInflater.from(requireActivity()).inflate(2131493000, null, false)
                    val textView = view.findViewById<TextView>(2131297082)
                    textView.text = hotWords.data!![i]
                    (findViewCached(R.id.fl_jishenyiqu) as DISPD).addView(view)
                    // A hot-word tap runs a search in "flow" mode: it fills the box with the word,
                    // puts the cursor at the end, saves the word and pauses any preview.
                    textView.setOnShortClickListener {
                        hideKeyboard()
                        val word = hotWords.data!![i]
                        (findViewCached(R.id.ring_r) as EditText).setText(word)
                        (findViewCached(R.id.ring_r) as EditText).setSelection(word.length)
                        searchWord = word
                        searchHistory!!.saveKeyword(word)
                        ringMode = "flow"
                        if (isMediaPlaying()) pauseMusic()
                        refreshSearchView()
                    }
                }
            } catch (e: Exception) {
                handleLoadError(e)
            }
        }
    }

    /**
     * Only timeouts and SSL handshake failures switch to the offline view; any other exception
     * leaves the screen as it is.
     */
    private fun handleLoadError(e: Exception) {
        if (e is TimeoutException || e is SSLHandshakeException) {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
        }
    }

    /**
     * The write-settings step runs only inside withPermission's block.
     */
    private fun requestPermissionAndSettings() {
        requireActivity().withPermission {
            requestWriteSettings()
        }
    }

    /**
     * After the ring has been set, the PermissionDialog from showRingDialog follows.
     */
    private fun showSetRingDialog() {
        SetRingDialog.show(requireActivity(), currentRing?.audiourl, currentRing?.title, currentRing?.singer, object : SetRingDialog.Listener {
            override fun onRingSet() {
                showRingDialog()
            }
        })
    }

    /**
     * Shown when the settings screen returns without the write grant; its confirm handler does
     * nothing.
     */
    private fun showWriteSettingsDialog() {
        val dialog = PermissionDialog(requireActivity(), 1)
        dialog.setListener(object : PermissionDialog.Listener {
            override fun onConfirm() {
            }
        })
        dialog.show()
    }

    /**
     * On confirm, stores the downloaded file's path for currentRing's URL under "CallShowRing".
     */
    private fun showRingDialog() {
        val dialog = PermissionDialog(requireActivity())
        dialog.setListener(object : PermissionDialog.Listener {
            override fun onConfirm() {
                PreferenceStore.put("CallShowRing", DownloadUtil.getFilePath(currentRing?.audiourl))
            }
        })
        dialog.show()
    }

    /** Shows the hot words and the search history, newest word first, in place of the lists. */
    private fun showSearchPanel() {
        (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
        (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
        (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.VISIBLE
        (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
        // The ll_no_search_history block is shown only when there are words; they are reversed so
        // the newest comes first.
        val keywords = searchHistory!!.getKeywords()
        (findViewCached(R.id.ll_no_search_history) as LinearLayout).visibility =
            if (keywords.size > 0) View.VISIBLE else View.GONE
        Collections.reverse(keywords)
        historyAdapter?.setNewData(keywords)
    }

    fun hideKeyboard() {
        val view: View = requireActivity().window.peekDecorView()
        val inputManager: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard closes whichever view has focus.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Looks a view up once and keeps it until the view is destroyed
    fun findViewCached(@IdRes id: Int): View? {
        // A view is cached only once found; before the fragment has a view, the result is null and
        // nothing is stored.
        var found = viewCache[id]
        if (found == null) {
            found = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = found
        }
        return found
    }

    /**
     * When the fragment is hidden, playback stops with its row mark cleared, and the search view
     * is reset to the ring list.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.log("ringFragment onHiddenChanged $hidden")
        if (hidden) {
            if (isMediaPlaying()) {
                pauseMusic()
                onCompletion(mediaPlayer)
            }
            resetSearch()
        }
    }

    override fun onDestroyView() {
        // The player is released whether it is playing or not. initViews makes a new one for the
        // next view.
        if (isMediaPlaying()) {
            pauseMusic()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        // Removing the callbacks before the view goes keeps the banner task from moving a pager
        // that no longer exists.
        autoScrollTask?.let(handler::removeCallbacks)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        // Cleared after super so the next view's lookups cannot return views of this one.
        clearViewCache()
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Called after every successful getData; it sets a new adapter at item 0 and restarts the
     * auto-scroll.
     */
    private fun setupBanner() {
        (findViewCached(R.id.vpager) as ViewPager).setAdapter(Myadapter())
        (findViewCached(R.id.vpager) as ViewPager).setCurrentItem(0)
        // Moves the pager one page forward and posts itself again, so it advances every 3000 ms
        // until the callbacks are removed. The task of an earlier load is removed first, so only
        // one of them runs.
        autoScrollTask?.let(handler::removeCallbacks)
        autoScrollTask = Runnable {
            (findViewCached(R.id.vpager) as ViewPager).setCurrentItem((findViewCached(R.id.vpager) as ViewPager).currentItem + 1)
            handler.postDelayed(autoScrollTask!!, 3000L)
        }
        handler.postDelayed(autoScrollTask!!, 3000L)
    }

    /**
     * getCount returns Int.MAX_VALUE so the banner appears endless; instantiateItem maps a
     * position into categoryList by position modulo its size.
     */
    inner class Myadapter : PagerAdapter() {
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(requireActivity())
            categoryList?.apply {
                // For example, with 4 items, position 9 shows item 1.
                val category = this[position % size]
                val imageUrl = category.simg
                // The image view is added to the container only when its item has an image URL,
                // but it is returned either way.
                if (!TextUtils.isEmpty(imageUrl)) {
                    val request = Picasso.get().load(imageUrl)
                    request.transform(RoundTransformation(12))
                    request.into(imageView)
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    container.addView(imageView)
                }
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Clears the playing flag of the row for the current tab and redraws that list; tab 2 has no
     * adapter, so only the flag changes.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.log("MediaPlayer onCompletion")
        when (currentTab) {
            0 -> {
                hotRingList[ringPlayingIndex].playing = false
                hotRingAdapter?.notifyDataSetChanged()
            }

            1 -> {
                searchList[searchPlayingIndex].playing = false
                searchResultAdapter?.notifyDataSetChanged()
            }

            2 -> {
                ringList[ringIndex].playing = false
            }
        }
    }

    fun isMediaPlaying(): Boolean {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) return true
        }
        return false
    }

    /**
     * True between playAudio and the prepared callback, while the player is still preparing.
     */
    private fun isMediaReady(): Boolean {
        return mediaPlayer != null && isPlaying
    }

    /**
     * reset, setDataSource and prepareAsync must run in that order; playback starts later in
     * preparedListener. isPlaying is set true so pauseMusic leaves the player alone while it
     * prepares.
     */
    fun playAudio(path: String) {
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.prepareAsync()
            isPlaying = true
            mediaPlayer?.setOnPreparedListener(preparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (ignored: IOException) {
            ignored.printStackTrace()
        }
    }

    /**
     * Does nothing while the player prepares or when it is not playing.
     */
    fun pauseMusic() {
        if (isMediaReady()) return
        if (!isMediaPlaying()) return
        mediaPlayer?.pause()
    }

    /**
     * Stops playback and clears the row mark when the fragment pauses, unless userPaused was set
     * by the onAlreadyDownload preview.
     */
    override fun onPause() {
        super.onPause()
        LogUtils.log("ringFragment onPause")
        if (isMediaPlaying() && !userPaused) {
            pauseMusic()
            onCompletion(mediaPlayer)
        }
    }

    /**
     * On return from the write-settings screen, the grant is checked again: with it, the ring
     * dialog opens; without it, the permission notice is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (Settings.System.canWrite(requireActivity())) {
                showSetRingDialog()
            } else {
                showWriteSettingsDialog()
            }
        }
    }

    /**
     * Returns to the ring list, or to the offline view when there is no network. It clears the
     * box, hides the keyboard, and stops a search preview while clearing every search row's
     * playing flag.
     */
    private fun resetSearch() {
        val hasNetwork = NetworkUtils.isNetworkAvailable()
        if (hasNetwork) {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.VISIBLE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
        } else {
            (findViewCached(R.id.yc1) as SmartRefreshLayout).visibility = View.GONE
            (findViewCached(R.id.yc2) as RelativeLayout).visibility = View.GONE
            (findViewCached(R.id.yc3) as NestedScrollView).visibility = View.GONE
            (findViewCached(R.id.refreshLayout2) as ViewGroup?)?.visibility = View.GONE
            (findViewCached(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
        }
        (findViewCached(R.id.ring_r) as EditText).setText("")
        hideKeyboard()
        if (currentTab == 1 && isMediaPlaying()) {
            pauseMusic()
            searchList.forEach { it.playing = false }
            searchResultAdapter?.notifyDataSetChanged()
        }
    }
}
