/*
 * Drives RingRankActivity and its subclass DISPY under Robolectric against StubServer, with an
 * external storage directory and a media player that reports every clip as 60000 ms long with no
 * preparation delay. Helpers build a screen with subid and name extras, then poll the main looper
 * until its list holds the expected rows. Every view lookup goes through screen, so each test must
 * set it before using the helpers. A row counts as marked when its play icon was created from
 * R.mipmap.ring_pause. The tests cover play, download, setting and sharing, paging, pause and
 * destroy, the offline panel, and the rankings screen.
 */
package com.telderix.ui.rank

import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.PreferenceStore
import app.download.core.DownloadUtil
import app.ui.core.net.WebActivity
import com.renrarex.dfgdgc.llkjup.DISPY
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RingRankTest {
    /**
     * Set by open or directly by a test; list, row, shown and loadMore all read from whichever
     * screen was opened last.
     */
    private lateinit var screen: RingRankActivity
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each use asks the current application for the manager that the offline test
     * changes and restores.
     */
    private val cm get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    @Before
    fun start() {
        StubServer.start()
        ShadowEnvironment.addExternalDir("sdcard")
        // The first number is the duration and the second the preparation delay, so prepare
        // completes at once for any data source the screen plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    /**
     * With rows at 0 nothing is awaited, which suits screens whose main list stays empty, such as
     * the offline panel or DISPY; the topic 317133 call passes 8 because that page holds fewer
     * than 20.
     */
    private fun <T : RingRankActivity> open(type: Class<T>, subid: String, name: String, rows: Int = 20): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("subid", subid).putExtra("name", name)
        return Robolectric.buildActivity(type, intent).setup().get().also {
            screen = it
            if (rows > 0) waitFor { count(list()) == rows }
        }
    }

    /**
     * The condition is checked before any wait, so a true one returns at once. Each round sleeps
     * 20 ms of real time for background answers, then runs 20 ms of looper time for the callbacks
     * they post. After 5 s, check throws IllegalStateException("timed out").
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000
        while (!cond()) {
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
        }
    }

    private fun list(id: Int = R.id.rcv_video): RecyclerView = screen.findViewById(id)
    private fun count(list: RecyclerView) = list.adapter!!.itemCount
    private fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    private fun row(list: RecyclerView, i: Int, id: Int): View {
        // Running 600 ms of looper time first lets delayed posts bind and lay out the rows. A row
        // that is not laid out gives a null holder, and the !! turns that into an exception.
        looper.idleFor(Duration.ofMillis(600))
        return list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(id)
    }
    /**
     * Reads only the first three rows; for example, listOf(false, true, false) means row 1 alone
     * shows the pause icon.
     */
    private fun marks(list: RecyclerView = list()) = (0..2).map {
        shadowOf((row(list, it, R.id.iv_ring_play) as ImageView).drawable).createdFromResId == R.mipmap.ring_pause
    }
    private fun tap(list: RecyclerView, i: Int, id: Int = R.id.iv_ring_play) = row(list, i, id).performClick()

    /**
     * Idling first lets a dialog posted by a click be created. Only the most recent dialog is
     * returned, so earlier ones are never examined.
     */
    private fun dialog(): AlertDialog {
        looper.idle()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Opens the set menu of a row and clicks a list item. In the first test, item 0 downloads,
     * item 1 inserts into MediaStore, and item 2 starts WebActivity.
     */
    private fun choose(row: Int, item: Int) {
        tap(list(), row, R.id.tv_set_ring)
        shadowOf(dialog()).clickOnItem(item)
    }

    private fun press() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    /**
     * The one-second idle lets earlier loading settle. autoLoadMore returns false when the layout
     * will not start a load, which the paging test reads as no more pages.
     */
    private fun loadMore(): Boolean {
        looper.idleFor(Duration.ofSeconds(1))
        return screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
    }

    @Test
    fun rankListsItsColumnPlaysDownloadsSetsAndShares() {
        open(RingRankActivity::class.java, "310301", "人气榜")
        assertEquals("清晨鸟鸣", (row(list(), 0, R.id.tv_ring_title) as TextView).text)
        tap(list(), 0)
        assertEquals(listOf(true, false, false), marks())
        assertTrue(screen.isPlayerPlaying())
        choose(1, 0)
        // The download finishes off the main thread, so the toast is polled rather than read at
        // once.
        waitFor { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // The expected file is derived from row 1's audiourl through DownloadUtil, and a nonzero
        // length shows bytes were written.
        val path = DownloadUtil.getFilePath(screen.ringList[1].audiourl)
        assertTrue(File(path).length() > 0)
        assertEquals("100%", screen.findViewById<TextView>(R.id.tv_load_percent).text)
        assertFalse(shown(R.id.ll_download))
        // Choosing download again for the same row expects a different toast, so an existing file
        // does not start a second download.
        choose(1, 0)
        assertEquals("已下载", ShadowToast.getTextOfLatestToast())
        // Grants the write-settings app op for this package so a permission check on it passes
        // before the ring is set.
        shadowOf(screen.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, screen.applicationInfo.uid, screen.packageName, AppOpsManager.MODE_ALLOWED)
        val copy = ByteArrayOutputStream()
        // Captures whatever is written to the content URI with id 1, which the test takes to be
        // what the screen's single insert returns.
        shadowOf(screen.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}/1"), copy)
        choose(1, 1)
        assertEquals("雨夜钢琴", shadowOf(screen.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.TITLE))
        // Equal sizes show that the whole downloaded file was copied into the inserted entry.
        assertEquals(File(path).length(), copy.size().toLong())
        // Two confirming dialogs appear in sequence; only after both is the file path stored under
        // CallShowRing.
        press()
        press()
        assertEquals(path, PreferenceStore.getString("CallShowRing"))
        choose(2, 2)
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=1003", page.getStringExtra("url"))
    }

    @Test
    fun loadMoreStopsAtAShortOrEmptyPage() {
        open(RingRankActivity::class.java, "310301", "人气榜")
        // The first load starts. Once the layout is back at None, a second load is refused and the
        // count stays 20, so the extra page added no rows.
        assertTrue(loadMore())
        waitFor { screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state == RefreshState.None }
        assertFalse(loadMore())
        assertEquals(20, count(list()))
        open(RingRankActivity::class.java, "317133", "铃声专题", 8)
        assertFalse(loadMore())
    }

    @Test
    fun playTogglesTheRowMarksAndLeavingClearsThem() {
        // Built without the name extra and kept as a controller so the test can pause, stop and
        // destroy it.
        val controller = Robolectric.buildActivity(RingRankActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RingRankActivity::class.java).putExtra("subid", "310301"))
        screen = controller.setup().get()
        waitFor { count(list()) == 20 }
        tap(list(), 0)
        tap(list(), 1)
        assertEquals(listOf(false, true, false), marks())
        // Tapping the playing row again stops playback and clears its mark rather than restarting
        // it.
        tap(list(), 1)
        assertEquals(listOf(false, false, false), marks())
        assertFalse(screen.isPlayerPlaying())
        tap(list(), 2)
        assertEquals(listOf(false, false, true), marks())
        controller.pause()
        assertEquals(listOf(false, false, false), marks())
        assertFalse(screen.isPlayerPlaying())
        // Reads the private mediaPlayer before destroy. State END afterwards means release was
        // called on it.
        val player = RingRankActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(screen) as MediaPlayer
        controller.stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun noNetworkShowsThePanelAndRetryLoads() {
        // Saved so the network can be restored later; setting null makes the screen see no active
        // connection.
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        open(RingRankActivity::class.java, "310301", "人气榜", 0)
        assertTrue(shown(R.id.ll_no_network) && !shown(R.id.refreshLayout))
        // Retry while still offline only shows the toast and leaves the panel up.
        screen.findViewById<View>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        // A fresh screen opens offline, then the network returns before its retry, which must load
        // 20 rows and swap the panel for the list.
        open(RingRankActivity::class.java, "310301", "人气榜", 0)
        shadowOf(cm).setActiveNetworkInfo(info)
        screen.findViewById<View>(R.id.tv_try_again).performClick()
        waitFor { count(list()) == 20 }
        assertTrue(shown(R.id.refreshLayout) && !shown(R.id.ll_no_network))
    }

    @Test
    fun rankingsListTheFourRanksAndOpenEachWholeRanking() {
        val top = open(DISPY::class.java, "310301", "铃声排行", 0)
        val lists = listOf(R.id.rcv_rank_hot, R.id.rcv_rank_rising, R.id.rcv_rank_new, R.id.rcv_rank_popular).map { list(it) }
        // Each of the four rank lists is expected to fill with exactly 3 rows.
        waitFor { lists.all { count(it) == 3 } }
        assertEquals("铃声排行", top.findViewById<TextView>(R.id.tv_rank_title).text)
        assertEquals(listOf("清晨鸟鸣", "晨跑节拍", "山间溪流", "清晨鸟鸣"), lists.map { (row(it, 0, R.id.tv_ring_title) as TextView).text })
        // Only the hot and popular headers are clicked; each must start RingRankActivity carrying
        // its own subid and name.
        for ((header, want) in listOf(R.id.tv_rank_hot to "315497 最热榜", R.id.tv_rank_popular to "310301 人气榜")) {
            top.findViewById<View>(header).performClick()
            val next = shadowOf(top).nextStartedActivity
            assertEquals(RingRankActivity::class.java.name, next.component!!.className)
            assertEquals(want, "${next.getStringExtra("subid")} ${next.getStringExtra("name")}")
        }
    }

    @Test
    fun rankingsMarkOnlyTheRowPlayingLast() {
        open(DISPY::class.java, "310301", "铃声排行", 0)
        val hot = list(R.id.rcv_rank_hot)
        val popular = list(R.id.rcv_rank_popular)
        waitFor { count(hot) == 3 && count(popular) == 3 }
        // Starting a row in another list moves the single mark, so marks are shared across the
        // four lists.
        tap(hot, 0)
        tap(popular, 0)
        assertEquals(listOf(false, false, false), marks(hot))
        assertEquals(listOf(true, false, false), marks(popular))
        tap(hot, 0)
        assertEquals(listOf(true, false, false), marks(hot))
        assertEquals(listOf(false, false, false), marks(popular))
        assertTrue(screen.isPlayerPlaying())
        // Tapping the marked row a second time stops playback and leaves no row marked in the hot
        // list.
        tap(hot, 0)
        assertEquals(listOf(false, false, false), marks(hot))
        assertFalse(screen.isPlayerPlaying())
    }
}
