/*
 * Shows a row of up to three category tabs above a three-column grid of videos, loaded page by
 * page from a remote column API. After initViews wires the views, the try-again click runs
 * showNetworkState, which calls getSubData when the network is up. getSubData fetches the columns,
 * builds the tabs, selects the first one and calls getDataList for its videos. Tab clicks and the
 * refresh and load-more gestures set colId and page, then go through updateRefreshState back to
 * getDataList. Both fetches run as main-dispatcher coroutines kept in subJob and dataJob, so
 * onDestroyView can cancel them when it unregisters from EventBus.
 */
package com.renrarex.dfgdgc.vvvbfd

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dialogs.widget.PermissionDialog
import com.dorrario.ui.PermissionRequester as PermissionRequestDialog
import com.dorrario.ui.HomeActivity
import com.dorrario.ui.PlayerNavigator
import com.fgdgfg.bnvbgf.SubAdapter
import com.fgdgfg.bnvbgf.VideoAdapter
import com.renrarex.dfgdgc.yuhjjk.BaseFragment
import com.hfhgvv.bnmhgf.ColumnResponse
import com.hfhgvv.bnmhgf.EventMessage
import com.hfhgvv.bnmhgf.VideoListResponse
import com.network.api.ApiFactory
import com.permission.util.checkPermission
import com.permission.util.getPermissions
import com.permission.util.requestPermission
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import app.util.core.ClickHelper
import app.common.util.NetworkUtils
import app.common.util.PermissionUtils
import app.common.util.PreferenceStore
import app.util.core.TopBarHelper
import com.ys.callshow.sound.wave.R

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

import java.util.UUID
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

/**
 * colId and page together pick the request getDataList sends; every path that changes either one
 * calls getDataList, directly or through updateRefreshState.
 */
class CallVideoFragment : BaseFragment() {
    /**
     * Built by getSubData and then cut down to at most three tabs; the isSelected flags on its
     * items mark the tab whose id is in colId.
     */
    private var subColumns: MutableList<ColumnResponse.DataDTO.ColsDTO> = ArrayList()
    private var subAdapter: SubAdapter? = null
    private var videoAdapter: VideoAdapter? = null
    /**
     * Holds page 0's response list, and each later page is appended to it; this list is what the
     * video click listener passes to the player.
     */
    private var videoList: MutableList<VideoListResponse.DataDTO> = ArrayList()
    private var colId: String? = null
    /**
     * Zero means a refresh that replaces the grid; any higher value means a load-more that
     * appends.
     */
    private var page = 0
    /**
     * Kept only so onDestroyView can cancel the running fetch.
     */
    private var subJob: Job? = null
    private var dataJob: Job? = null


    /**
     * When a "setCallPhone" message is posted, the grid is rebound so its items redraw from the
     * current data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        if (event.message == "setCallPhone") {
            videoAdapter?.notifyDataSetChanged()
        }
    }
    override fun getLayoutId(): Int = 2131492943

    override fun initViews() {
        PreferenceStore.put("isFirst1", true)

        TopBarHelper.setupTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_callvideo_top))

        // Paired with unregister in onDestroyView, so each created view registers once; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)

        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)

        videoAdapter = VideoAdapter()

        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoAdapter


        // The try-again text passes true, so the toast shows if the network is still down.
        ClickHelper.setOnClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : ClickHelper.Listener {
            override fun onClick() {
                showNetworkState(true)
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.tv_local_video), object : ClickHelper.Listener {
            override fun onClick() {
                checkPermissionAndStart()
            }
        })




        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {

            // A pull-down resets to page 0; updateRefreshState then either reloads or, when
            // offline, stops the refresh spinner.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requireActivity().checkPermission {
                    page = 0
                    updateRefreshState()
                }
            }

            // page is raised before the call, so a load-more that runs offline ends with
            // finishLoadMore rather than finishRefresh.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requireActivity().checkPermission {
                    page++
                    updateRefreshState()
                }
            }
        })
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Cancelling both jobs makes any suspended fetch throw CancellationException, which both
        // catch blocks rethrow instead of touching the view.
        subJob?.cancel()
        dataJob?.cancel()
        super.onDestroyView()
    }
    @SuppressLint("CheckResult")
    private fun checkPermissionAndStart() {
        val permissions = getPermissions()
        // If every permission is already held, the home screen opens at once and no request dialog
        // is shown.
        if (PermissionUtils.hasPermissions(permissions, requireActivity())) {
            requireActivity().startActivity<HomeActivity>()
            return
        }

        val requestDialog = PermissionRequestDialog(requireActivity(), 0)
        requestDialog.setListener(object : PermissionRequestDialog.OnConfirmListener {
            @SuppressLint("CheckResult")
            override fun onConfirm() {
                // requestEach emits once per permission. all folds them into one answer, so the
                // home screen opens once when every one is granted and one dialog shows otherwise.
                RxPermissions(this@CallVideoFragment)
                    .requestEach(*getPermissions())
                    .all { it.granted }
                    .subscribe { granted ->
                        if (granted) {
                            requireActivity().startActivity<HomeActivity>()
                        } else {
                            val permissionDialog = PermissionDialog(requireActivity(), 1)
                            permissionDialog.show()
                        }
                    }
            }
        })
        requestDialog.show()
    }

    override fun onRetry() {
        getSubData()
    }
    /**
     * Shows either the grid or the no-network panel; the column fetch runs only when the network
     * is available.
     */
    fun showNetworkState(isError: Boolean?) {
        val isConnected = NetworkUtils.isNetworkAvailable()
        if (isConnected) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getSubData()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // The toast shows only when the caller passes true.
            if (isError!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     *
     * 子分类的tab
     */
    private fun getSubData() {
        // The value requestPermission hands to its block goes into the request as "a"; getDataList
        // does the same.
        requestPermission {
            subJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val map: HashMap<String, Any> = HashMap()
                    map["a"] = it
                    // Asks for the column with id 318633, 20 items at px 0; tc is a fresh
                    // 32-character hex string made from a UUID with its hyphens removed.
                    map["id"] = "318633"
                    map["px"] = 0
                    map["ps"] = 20
                    map["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val response = ApiFactory(2).create().fetchColumns(map)
                    if (response.data?.cols == null) return@launch

                    // The columns are split by id: those other than 318629 are used as they are,
                    // and the children of the first column with id 318629 are added after them.
                    val otherColumns = response.data?.cols!!.filterNot { it.id == "318629" }
                    val targetColumns = response.data?.cols!!.filter { it.id == "318629" }
                    var nestedColumns = targetColumns[0].cols as List<ColumnResponse.DataDTO.ColsDTO>
                    subColumns.addAll(otherColumns)
                    // Assigning nestedColumns inside the loop is allowed because the loop keeps
                    // iterating the list it started with; each item named 美女 is dropped from the
                    // new list.
                    for (dto in nestedColumns) {
                        if (dto.name == "美女") {
                            nestedColumns = nestedColumns - dto
                        }
                    }
                    subColumns.addAll(nestedColumns)

                    // Only the first match for each of the three names is kept, in the fixed order
                    // 卡通, 风景, 帅哥; names not found are dropped. Since firstOrNull picks the first
                    // match, any duplicates added by an earlier call don't change the result.
                    subColumns = listOf(
                        subColumns.firstOrNull { it.name == "卡通" },
                        subColumns.firstOrNull { it.name == "风景" },
                        subColumns.firstOrNull { it.name == "帅哥" }
                    )
                        .filterNotNull()
                        .toMutableList()

                    // The span count equals the tab count, so all tabs sit in one row; with all
                    // three names found that is three columns.
                    requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
                        GridLayoutManager(
                            requireActivity(),
                            subColumns.size,
                            RecyclerView.VERTICAL,
                            false
                        )

                    subAdapter = SubAdapter()
                    requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = subAdapter
                    // The first tab starts selected and its id drives the first getDataList call.
                    subColumns[0].isSelected = true
                    colId = subColumns[0].id
                    subAdapter?.setNewData(subColumns)
                    getDataList()
                    // A tap marks only the tapped tab as selected, resets page to 0 and closes any
                    // open load-more before the reload.
                    subAdapter?.setOnItemClickListener { _, _, position ->
                        requireActivity().checkPermission {}
                        colId = subColumns[position].id
                        subColumns.forEach {
                            it.isSelected = it.id == colId
                        }
                        page = 0
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        updateRefreshState()
                        subAdapter?.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    // A cancel from onDestroyView ends the job here, before the gone view is used.
                    if (e is CancellationException) throw e
                    // Only timeouts and SSL handshake failures switch to the no-network panel;
                    // other exceptions leave the screen as it is.
                    when (e) {
                        is TimeoutException, is SSLHandshakeException -> {
                            requireView().findViewById<ViewGroup>(R.id.rcv_video)?.visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                                View.VISIBLE
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * On a live network this reloads through getDataList; offline, it shows the no-network panel
     * and ends whichever spinner matches page, since no fetch will end it.
     */
    private fun updateRefreshState() {
        val isConnected = NetworkUtils.isNetworkAvailable()
        if (isConnected) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (page == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
        }
    }

    private fun getDataList() {
        requestPermission {
            dataJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val map: HashMap<String, Any> = HashMap()
                    map["a"] = it
                    // ps is 10 here, matching the size check below that decides whether another
                    // page can exist.
                    map["id"] = colId!!
                    map["px"] = page
                    map["ps"] = 10
                    map["tc"] = UUID.randomUUID().toString().replace("-", "")
                    val response = ApiFactory(2).create().fetchVideoList(map)
                    // The spinner is stopped before the data check, so it also ends when the
                    // response has no data and the coroutine returns.
                    if (page == 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    val list: MutableList<VideoListResponse.DataDTO> =
                        (response.data ?: return@launch) as MutableList<VideoListResponse.DataDTO>
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
                        // A page with fewer than 10 items is taken as the last one: a page of 7
                        // turns load-more off, while a full page of 10 turns it back on.
                        if (list.size < 10) setEnableLoadMore(false)
                        else setEnableLoadMore(true)
                    }
                    // Page 0 replaces the grid with the response list and scrolls to the top;
                    // later pages are appended to videoList and the adapter is told to redraw.
                    if (page == 0) {
                        videoList = list
                        videoAdapter?.setNewData(videoList)
                        requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    } else {
                        videoList.addAll(list)
                        videoAdapter?.notifyDataSetChanged()
                    }
                    // The listener is set again after each load, so taps pass the current
                    // videoList, colId and page to PlayerNavigator.play.
                    videoAdapter!!.setOnItemClickListener { _, _, position ->
                        PlayerNavigator.play(requireActivity(), videoList, position, colId, page)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // Ends the same spinner as the success path, so a failed request doesn't leave
                    // the refresh or load-more spinner running.
                    if (page == 0) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    else requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                    when (e) {
                        is TimeoutException, is SSLHandshakeException -> {
                            requireView().findViewById<ViewGroup>(R.id.rcv_video)?.visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                                View.VISIBLE
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

}
