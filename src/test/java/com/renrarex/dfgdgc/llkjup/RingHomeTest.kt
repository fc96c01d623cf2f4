/*
 * Drives RingHomeFragment inside a launched DISPF through its views: the banner, hot words and
 * paged hot-ring list, search with history, the no-network panel, the set-ring flow with its
 * write-settings request, and the tiles that open other screens. Each test calls launch, which
 * builds a fresh DISPF and takes its single RingHomeFragment. By default it also polls until ten
 * hot rings and five hot words show. waitFor mixes real sleeps with main-looper idling so that
 * results produced off the main thread get posted back and run. Row helpers idle before looking up
 * view holders so the RecyclerView has laid them out first.
 */
package com.renrarex.dfgdgc.llkjup

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.util.PreferenceStore
import app.download.core.DownloadUtil
import app.ui.core.net.WebActivity
import com.app.ui.feedback.FeedbackActivity
import com.renrarex.dfgdgc.DISPF
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.squareup.picasso.PicassoProvider
import com.telderix.ui.rank.RingRankActivity
import com.ys.callshow.sound.wave.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RingHomeTest {
    /**
     * Holds the current activity controller so a test can pause it; each launch replaces it, and
     * home with it.
     */
    private lateinit var screen: ActivityController<DISPF>
    private val main get() = screen.get()
    private lateinit var home: RingHomeFragment
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Read through the application on every access, so a setActiveNetworkInfo call also affects
     * every later launch in the same test.
     */
    private val cm get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    private val net get() = shadowOf(cm)

    @Before
    fun open() {
        // Runs before every test. It starts StubServer, sets up the Picasso provider, adds an
        // external dir and gives every media source a 60000 ms length with no preparation delay,
        // so previews can play.
        StubServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ShadowEnvironment.addExternalDir("sdcard")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    private fun launch(loaded: Boolean = true) {
        screen = Robolectric.buildActivity(DISPF::class.java).setup()
        home = main.supportFragmentManager.fragments.filterIsInstance<RingHomeFragment>().single()
        // loaded = false skips the wait, for tests where no network leaves the lists empty.
        if (loaded) waitFor { count(R.id.rcv_hot_ring) == 10 && v<DISPD>(R.id.fl_jishenyiqu).childCount == 5 }
    }

    private fun waitFor(cond: () -> Boolean) {
        // A five-second deadline in nanoseconds. Each pass sleeps 20 ms of real time for
        // background threads, then advances the main looper 20 ms so their posted results run.
        val end = System.nanoTime() + 5_000_000_000
        while (!cond()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        }
    }

    private fun <T : View> v(id: Int): T = home.requireView().findViewById(id)
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun count(list: Int) = v<RecyclerView>(list).adapter!!.itemCount
    private fun row(list: Int, i: Int, id: Int): View {
        // Idling 600 ms lets pending adapter updates lay out before the holder is looked up; the
        // !! throws if position i has no holder yet.
        looper.idleFor(Duration.ofMillis(600))
        return v<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)
    }
    private fun text(list: Int, i: Int, id: Int) = (row(list, i, id) as TextView).text.toString()
    private fun marks(list: Int) = (0..2).map {
        // A row counts as marked when its play icon was created from ring_pause; only the first
        // three rows are checked.
        shadowOf((row(list, it, R.id.iv_ring_play) as ImageView).drawable).createdFromResId == R.mipmap.ring_pause
    }
    private fun tap(list: Int, i: Int, id: Int = R.id.iv_ring_play) = row(list, i, id).performClick()

    private fun search(word: String) {
        v<EditText>(R.id.ring_r).setText(word)
        // Fires the search action directly, as the keyboard's search key would.
        v<EditText>(R.id.ring_r).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun history(): List<String> {
        // Clicking the box brings up the history panel; history rows are read only while
        // ll_no_search_history is visible, otherwise the result is empty.
        v<EditText>(R.id.ring_r).performClick()
        if (!shown(R.id.ll_no_search_history)) return emptyList()
        return (0 until count(R.id.re_ring_ssls)).map { text(R.id.re_ring_ssls, it, R.id.tv_history_word) }
    }

    private fun loadMore(layout: Int): Boolean {
        // The one-second wait lets any earlier load settle; autoLoadMore returns false when it
        // does not start a load.
        looper.idleFor(Duration.ofSeconds(1))
        return v<SmartRefreshLayout>(layout).autoLoadMore()
    }

    private fun dialog(): AlertDialog {
        looper.idle()
        // Idles first so a dialog shown by a posted step is already the latest AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        looper.idle()
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package; the set-ring flow takes the
     * settings-screen route only while it is not allowed.
     */
    private fun writeSettings(mode: Int) = shadowOf(main.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, main.applicationInfo.uid, main.packageName, mode)

    @Test
    fun homeShowsBannerHotWordsAndHotRingsAndPlaysAPreview() {
        launch()
        val pager = v<ViewPager>(R.id.vpager)
        assertTrue(pager.childCount > 0)
        // After three seconds the banner must be on item 1.
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(1, pager.currentItem)
        assertEquals("钢琴", v<DISPD>(R.id.fl_jishenyiqu).getChildAt(0).findViewById<TextView>(R.id.tv_hot_word).text)
        assertEquals("清晨鸟鸣", text(R.id.rcv_hot_ring, 0, R.id.tv_ring_title))
        assertEquals("陈晨", text(R.id.rcv_hot_ring, 1, R.id.tv_ring_singer))
        tap(R.id.rcv_hot_ring, 0)
        // Tapping row 0's play icon marks only that row and starts playback.
        assertEquals(listOf(true, false, false), marks(R.id.rcv_hot_ring))
        assertTrue(home.isMediaPlaying())
    }

    @Test
    fun hotListPagesUntilAnEmptyPageAndRefreshStartsOver() {
        launch()
        // The second page brings the list to twenty rows. The third load finishes in state None
        // with no rows added, and loadMore is refused afterwards. A refresh then returns to ten
        // rows and paging works again.
        assertTrue(loadMore(R.id.yc1))
        waitFor { count(R.id.rcv_hot_ring) == 20 }
        assertEquals("萤火虫之夜", text(R.id.rcv_hot_ring, 19, R.id.tv_ring_title))
        assertTrue(loadMore(R.id.yc1))
        waitFor { v<SmartRefreshLayout>(R.id.yc1).state == RefreshState.None }
        assertFalse(loadMore(R.id.yc1))
        assertEquals(20, count(R.id.rcv_hot_ring))
        assertTrue(v<SmartRefreshLayout>(R.id.yc1).autoRefresh())
        waitFor { count(R.id.rcv_hot_ring) == 10 }
        assertTrue(loadMore(R.id.yc1))
    }

    @Test
    fun playTogglesTheRowMarks() {
        launch()
        tap(R.id.rcv_hot_ring, 0)
        tap(R.id.rcv_hot_ring, 1)
        assertEquals(listOf(false, true, false), marks(R.id.rcv_hot_ring))
        assertTrue(home.isMediaPlaying())
        tap(R.id.rcv_hot_ring, 1)
        assertEquals(listOf(false, false, false), marks(R.id.rcv_hot_ring))
        assertFalse(home.isMediaPlaying())
        tap(R.id.rcv_hot_ring, 2)
        search("夜")
        waitFor { count(R.id.re_ring_sslb) == 3 }
        tap(R.id.re_ring_sslb, 0)
        // Playing a search result clears the playing flag on hot row 2, so only one list has a
        // playing row.
        assertFalse(home.hotRingList[2].playing)
        assertEquals(listOf(true, false, false), marks(R.id.re_ring_sslb))
    }

    @Test
    fun typedSearchShowsPagedResultsAndCancelGoesBack() {
        launch()
        v<EditText>(R.id.ring_r).performClick()
        // Clicking the box shows the yc3 panel and a finished search shows yc2. Cancel returns to
        // yc1, hides the other two panels and empties the box.
        assertTrue(shown(R.id.yc3))
        search("夜")
        waitFor { count(R.id.re_ring_sslb) == 3 }
        assertTrue(shown(R.id.yc2))
        assertEquals("雨夜钢琴", text(R.id.re_ring_sslb, 0, R.id.tv_ring_title))
        // Three results fill less than a page, so no further load starts.
        assertFalse(loadMore(R.id.refreshLayout2))
        assertEquals(listOf("夜"), history())
        v<TextView>(R.id.tv_cancel).performClick()
        assertTrue(shown(R.id.yc1))
        assertFalse(shown(R.id.yc2) || shown(R.id.yc3))
        assertEquals("", v<EditText>(R.id.ring_r).text.toString())
        // A word with no results shows wss, whose message contains that word.
        search("没有这首")
        waitFor { shown(R.id.wss) }
        assertEquals("未搜索到没有这首铃声", v<TextView>(R.id.wss).text)
    }

    @Test
    fun emptySearchInputIsRefusedWithAToast() {
        launch()
        // Empty input gives a toast, shows no results and adds nothing to history.
        search("")
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast())
        assertFalse(shown(R.id.yc2))
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun searchHistoryIsNewestFirstRemovableClearableAndKept() {
        launch()
        // Searching the first word again moves it to the front instead of adding a second entry,
        // so the history is newest first with no duplicates.
        for ((word, n) in listOf("夜" to 3, "钢琴" to 1, "夜" to 3)) {
            search(word)
            waitFor { count(R.id.re_ring_sslb) == n }
        }
        assertEquals(listOf("夜", "钢琴"), history())
        // Tapping the second hot word searches it, fills the box and puts it at the front of the
        // history.
        v<DISPD>(R.id.fl_jishenyiqu).getChildAt(1).findViewById<TextView>(R.id.tv_hot_word).performClick()
        waitFor { count(R.id.re_ring_sslb) == 1 }
        assertEquals("海浪", v<EditText>(R.id.ring_r).text.toString())
        assertEquals(listOf("海浪", "夜", "钢琴"), history())
        (row(R.id.re_ring_ssls, 2, R.id.tv_history_word).parent as View).performClick()
        waitFor { home.searchList.single().title == "雨夜钢琴" }
        assertEquals("钢琴", v<EditText>(R.id.ring_r).text.toString())
        // A fresh launch shows the same history, so the history outlives the fragment.
        launch()
        assertEquals(listOf("钢琴", "海浪", "夜"), history())
        // A row's delete button removes just that word, and ll_ring_qkls clears them all, which a
        // relaunch confirms.
        tap(R.id.re_ring_ssls, 1, R.id.tv_history_delete)
        assertEquals(listOf("钢琴", "夜"), history())
        v<View>(R.id.ll_ring_qkls).performClick()
        assertFalse(shown(R.id.ll_no_search_history))
        launch()
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun noNetworkShowsThePanelAndRetryLoads() {
        // Saves the current network info for restoring later; null makes the next launch start
        // offline.
        val info = cm.activeNetworkInfo
        net.setActiveNetworkInfo(null)
        launch(false)
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.yc1))
        search("夜")
        // Searching while offline keeps the no-network panel and shows no results.
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.yc2))
        v<TextView>(R.id.tv_try_again).performClick()
        // Retrying while still offline only shows a toast and keeps the panel.
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(R.id.ll_no_network))
        // Relaunching offline and restoring the network before retrying shows that retry itself
        // loads the hot list.
        launch(false)
        net.setActiveNetworkInfo(info)
        v<TextView>(R.id.tv_try_again).performClick()
        waitFor { count(R.id.rcv_hot_ring) == 10 }
        assertTrue(shown(R.id.yc1) && !shown(R.id.ll_no_network))
        launch()
        // Going offline after the lists have loaded and then searching leaves the search pending;
        // after reconnecting, retry runs that search and shows its three results.
        net.setActiveNetworkInfo(null)
        search("夜")
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.yc2))
        net.setActiveNetworkInfo(info)
        v<TextView>(R.id.tv_try_again).performClick()
        waitFor { count(R.id.re_ring_sslb) == 3 }
        assertTrue(shown(R.id.yc2) && !shown(R.id.ll_no_network))
    }

    @Test
    fun setRingDownloadsAsksWriteSettingsSetsTheRingtoneAndStoresCallShowRing() {
        launch()
        // Write settings is denied first, so choosing item 1 downloads the ring and then asks for
        // the settings screen.
        writeSettings(AppOpsManager.MODE_ERRORED)
        tap(R.id.rcv_hot_ring, 1, R.id.tv_set_ring)
        assertEquals("雨夜钢琴", shadowOf(dialog()).title)
        // The wait ends when the settings intent is started for a result; by then the download
        // shows 100% and its panel is hidden.
        shadowOf(dialog()).clickOnItem(1)
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        assertEquals("100%", v<TextView>(R.id.tv_load_percent).text)
        assertFalse(shown(R.id.ll_download))
        val path = DownloadUtil.getFilePath(home.hotRingList[1].audiourl)
        assertTrue(File(path).length() > 0)
        val ask = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.action)
        assertEquals("package:" + main.packageName, ask.dataString)
        writeSettings(AppOpsManager.MODE_ALLOWED)
        val copy = ByteArrayOutputStream()
        // The resolver stream for row 1 of external audio receives the copied file, so its size
        // must match the downloaded file's size.
        shadowOf(main.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}/1"), copy)
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null)
        assertEquals(File(path).length(), copy.size().toLong())
        // Exactly one insert is made, carrying the ring's title and flagged as a ringtone.
        val set = shadowOf(main.contentResolver).insertStatements.single().contentValues
        assertEquals("雨夜钢琴", set.getAsString(MediaStore.MediaColumns.TITLE))
        assertTrue(set.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE))
        assertEquals("《雨夜钢琴》已设为来电铃声", shadowOf(dialog()).message)
        // The first positive button dismisses the ringtone notice; the second accepts the
        // follow-up, which stores the file path under CallShowRing.
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(path, PreferenceStore.getString("CallShowRing"))
        tap(R.id.rcv_hot_ring, 2)
        waitFor { home.isMediaPlaying() }
        // Pausing the screen stops playback and clears every row mark.
        screen.pause()
        assertFalse(home.isMediaPlaying())
        assertEquals(listOf(false, false, false), marks(R.id.rcv_hot_ring))
    }

    @Test
    fun setRingRefusedWriteSettingsOrCancelledCallShowStoresNothing() {
        launch()
        writeSettings(AppOpsManager.MODE_ERRORED)
        tap(R.id.rcv_hot_ring, 0, R.id.tv_set_ring)
        shadowOf(dialog()).clickOnItem(1)
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancelled settings result shows a refusal message and inserts nothing.
        assertEquals("未获得修改系统设置的权限，无法设置来电铃声", shadowOf(dialog()).message)
        assertTrue(shadowOf(main.contentResolver).insertStatements.isEmpty())
        tap(R.id.rcv_hot_ring, 0, R.id.tv_set_ring)
        // Item 0 only downloads and then offers the call-show ring; declining leaves CallShowRing
        // empty.
        shadowOf(dialog()).clickOnItem(0)
        assertEquals("铃声已下载，是否设为来电秀铃声？", shadowOf(dialog()).message)
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("", PreferenceStore.getString("CallShowRing"))
    }

    @Test
    fun tilesAndLinksOpenTheirScreensWithTheIdsTheyHandOn() {
        launch()
        // Clicks the view and returns the next intent started from main.
        fun open(id: Int) = v<View>(id).performClick().let { shadowOf(main).nextStartedActivity }
        // Each expected string is the target class, the subid and name extras, and the item count
        // that screen's list reaches once loaded.
        val rank = "${DISPY::class.java.name} 310301 铃声排行 3"
        for ((tile, want) in listOf(R.id.fl_ring_list to rank, R.id.rl_ring_hot to rank, R.id.rl_ring_wh to rank,
            R.id.fl_ring_sheet to "${RingRankActivity::class.java.name} 317133 铃声专题 8",
            R.id.rl_ring_dy to "${RingRankActivity::class.java.name} 317137 抖音收藏热歌 8",
            R.id.tv_hot_song to "${RingRankActivity::class.java.name} 315497 时下流行歌曲 20")) {
            val intent = open(tile)
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // DISPY lists its items in rcv_rank_hot and RingRankActivity in rcv_video.
            val list = screen.findViewById<RecyclerView>(if (screen is DISPY) R.id.rcv_rank_hot else R.id.rcv_video).adapter!!
            waitFor { list.itemCount > 0 }
            assertEquals(want, "${screen.javaClass.name} ${intent.getStringExtra("subid")} ${intent.getStringExtra("name")} ${list.itemCount}")
        }
        assertEquals(FeedbackActivity::class.java.name, open(R.id.tv_mine).component!!.className)
        // The footer link opens WebActivity with url and title extras.
        val icp = open(R.id.tv_home_bah)
        assertEquals(WebActivity::class.java.name, icp.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", icp.getStringExtra("url"))
        assertEquals("ICP/IP地址/域名信息备案管理系统", icp.getStringExtra("title"))
    }
}
