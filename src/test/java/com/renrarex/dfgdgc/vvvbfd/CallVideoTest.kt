/*
 * Tests the call-video tab of DISPF and the DISPR preview it opens: column switching and paging in
 * the grid, local-video picking behind the READ_MEDIA_VIDEO request, and setting the call video,
 * ring and sound from the preview. Every activity a test builds is added to opened so close
 * destroys it, and main is destroyed last unless a test already did so. waitFor polls with real
 * sleeps and main-looper idling until its condition holds or five seconds pass. Outcomes are read
 * from PreferenceStore keys and from VideoStore.
 */
package com.renrarex.dfgdgc.vvvbfd

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.common.util.PreferenceStore
import app.common.util.VideoStore
import app.web.util.StringUtils
import com.dorrario.ui.HomeActivity
import com.dorrario.ui.PlayerNavigator
import com.fgdgfg.bnvbgf.SubAdapter
import com.fgdgfg.bnvbgf.VideoAdapter
import com.renrarex.dfgdgc.DISPF
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.squareup.picasso.PicassoProvider
import com.sysanix.ddertg.DISPR
import com.ys.callshow.sound.wave.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stub.server.StubServer
import java.time.Duration

/**
 * Prefix of the framework's permission-request action and extras, which the test finds among the
 * activity's started intents.
 */
private const val PM = "android.content.pm"

@RunWith(RobolectricTestRunner::class)
class CallVideoTest {
    private lateinit var main: ActivityController<DISPF>
    private val opened = ArrayList<ActivityController<*>>()
    private lateinit var tab: View
    private val grid get() = tab.findViewById<RecyclerView>(R.id.rcv_video)
    private val videos get() = (grid.adapter as VideoAdapter).data

    @Before
    fun openTab() {
        StubServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        main = Robolectric.buildActivity(DISPF::class.java).setup()
        ShadowEnvironment.addExternalDir("sdcard")
        // Grants MANAGE_EXTERNAL_STORAGE before the tab is opened.
        shadowOf(main.get().application).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        main.get().findViewById<View>(R.id.ll_two).performClick()
        idle()
        tab = main.get().supportFragmentManager.fragments.first { it is CallVideoFragment }.requireView()
        // The tab counts as ready once the first page of ten videos shows.
        waitFor { grid.adapter?.itemCount == 10 }
    }

    @After
    fun close() {
        opened.forEach { it.destroy() }
        // Skips main when a test has already destroyed it.
        if (!main.get().isDestroyed) main.destroy()
    }

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Each pass idles a second and checks the condition; if it is still false it clicks and checks
     * again, so clicks repeat until the condition holds or waitFor times out.
     */
    private fun tapUntil(view: View, condition: () -> Boolean) = waitFor { idle(1); condition() || view.performClick() && condition() }

    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Drains the started intents and returns the first one with a component, skipping permission
     * requests that carry only an action; returns null when none has one.
     */
    private fun started(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

    private fun cell(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView

    private fun preview(position: Int): DISPR {
        cell(position).performClick()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(DISPR::class.java.name, started.component!!.className)
        // Builds DISPR from the started intent and records it for close.
        return Robolectric.buildActivity(DISPR::class.java, started).setup().also { opened.add(it) }.get()
    }

    private fun prepared(path: String): MediaPlayer {
        // Registers a 1000 ms source with no preparation delay so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        return MediaPlayer().apply { setDataSource(path); prepare() }
    }

    @Test
    fun tabShowsColumnsAndPagesVideosToTheEnd() {
        val app = main.get().application
        // MANAGE_EXTERNAL_STORAGE must be declared in the manifest.
        assertTrue(Manifest.permission.MANAGE_EXTERNAL_STORAGE in
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val columns = (tab.findViewById<RecyclerView>(R.id.rcv_sub).adapter as SubAdapter).data
        assertEquals(listOf("卡通", "风景", "帅哥"), columns.map { it.name })
        assertEquals(listOf(true, false, false), columns.map { it.isSelected })
        assertEquals("卡通1", videos[0].name)

        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.autoLoadMore())
        // The second page adds two videos for twelve in all, after which no more loads start.
        waitFor { videos.size == 12 }
        idle(2)
        assertEquals(RefreshState.None, refresh.state)
        assertFalse(refresh.autoLoadMore())

        tab.findViewById<RecyclerView>(R.id.rcv_sub).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { videos.firstOrNull()?.name == "风景1" }
        // Switching to column 1 replaces the list with its four videos and moves the selection.
        assertEquals(4, videos.size)
        assertEquals(listOf(false, true, false), columns.map { it.isSelected })
        idle(1)
        cell(2).performClick()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(DISPR::class.java.name, started.component!!.className)
        // The preview intent carries the tapped position and the column id.
        assertEquals(2, started.getIntExtra("position", -1))
        assertEquals("318641", started.getStringExtra("colId"))
    }

    @Test
    fun leavingWhileAColumnLoadsFailsNothing() {
        val failures = ArrayList<Throwable>()
        // Records uncaught exceptions on this thread while a column load is in flight and main is
        // destroyed from a posted runnable; any recorded exception fails the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> failures.add(e) }
        tab.findViewById<RecyclerView>(R.id.rcv_sub).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Handler(Looper.getMainLooper()).post { main.destroy() }
        idle(1)
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), failures)
    }

    @Test
    fun localVideoAsksPermissionThenPicksTheCallVideo() {
        val activity = main.get()
        val button = tab.findViewById<ImageView>(R.id.tv_local_video)
        fun answer(result: Int) {
            assertTrue(message().startsWith("来电秀需要"))
            confirm()
            // The permission request is found among started intents by its action, and the answer
            // is returned as a result carrying the names and grant codes.
            val ask = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == "$PM.action.REQUEST_PERMISSIONS" }
            val names = ask.getStringArrayExtra("$PM.extra.REQUEST_PERMISSIONS_NAMES")!!
            assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_VIDEO), names)
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent()
                .putExtra("$PM.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("$PM.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
            idle()
        }
        button.performClick()
        // A denial shows the settings prompt and starts no screen; confirming it opens the app
        // details settings.
        answer(PackageManager.PERMISSION_DENIED)
        val refused = dialog()
        assertEquals("所需权限未开启，请到系统设置中开启", message())
        assertEquals(null, started(activity))
        confirm()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Clicks until a new dialog replaces the refusal one.
        tapUntil(button) { dialog() !== refused }
        answer(PackageManager.PERMISSION_GRANTED)
        val started = started(activity)!!
        assertEquals(HomeActivity::class.java.name, started.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().also { opened.add(it) }.get()
        // HomeActivity asks to pick a video on start; the picked uri is stored as CallPhoneVideo
        // and the screen finishes.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val video = Uri.parse("content://media/external/video/media/7")
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(video))
        assertEquals(video.toString(), PreferenceStore.getString("CallPhoneVideo"))
        assertTrue(home.isFinishing)
    }

    @Test
    fun previewPlaysTogglesVoiceAndSetsTheCallVideoMarkedInTheGrid() {
        idle(1)
        // No cell is marked as the call video before one is set.
        assertTrue((0..5).all { cell(it).findViewById<View>(R.id.tv_call_video).visibility == View.GONE })
        val dispr = preview(1)
        // The preview plays the video's url as passed through playableUrl.
        val url = StringUtils.playableUrl(videos[1].url)
        val view = dispr.findViewById<VideoView>(R.id.video_view)
        assertEquals(url, shadowOf(view).videoPath)
        val player = prepared(url)
        // Firing the prepared listener by hand must start the player and set it looping.
        shadowOf(view).onPreparedListener.onPrepared(player)
        assertTrue(player.isPlaying && player.isLooping)

        val voice = dispr.findViewById<ImageView>(R.id.iv_voice)
        // The voice button toggles the stored isNoVoice flag, the icon and the left volume between
        // 0 and 1.
        voice.performClick()
        assertTrue(PreferenceStore.getBoolean("isNoVoice"))
        assertEquals(R.mipmap.jy, shadowOf(voice.drawable).createdFromResId)
        assertEquals(0f, shadowOf(player).leftVolume)
        voice.performClick()
        assertFalse(PreferenceStore.getBoolean("isNoVoice"))
        assertEquals(R.mipmap.yx, shadowOf(voice.drawable).createdFromResId)
        assertEquals(1f, shadowOf(player).leftVolume)

        dispr.findViewById<TextView>(R.id.tv_set_call).performClick()
        assertEquals("设为来电视频？", message())
        confirm()
        // Setting the call video stores its playable url as CallPhoneVideo and its safeUrl as
        // CallShowRing, and keeps one selected entry in VideoStore. The button text then changes,
        // and after idling only cell 1 shows the mark.
        assertEquals(url, PreferenceStore.getString("CallPhoneVideo"))
        assertEquals(StringUtils.safeUrl(videos[1].url), PreferenceStore.getString("CallShowRing"))
        assertEquals(listOf(videos[1].id to true), VideoStore.getItems().map { it.id to it.selected })
        assertEquals("当前来电视频", dispr.findViewById<TextView>(R.id.tv_set_call).text.toString())
        idle(1)
        assertEquals(listOf(1), (0..5).filter { cell(it).findViewById<View>(R.id.tv_call_video).visibility == View.VISIBLE })
    }

    @Test
    fun optionsSetTheRingAndPreviewTheCall() {
        val dispr = preview(0)
        fun option(index: Int) {
            dispr.findViewById<View>(R.id.tv_more).performClick()
            dialog().listView.performItemClick(null, index, 0)
            idle()
        }
        val callPreview = dispr.findViewById<View>(R.id.ll_call_preview)

        // Option 1 sets only the ring and leaves CallPhoneVideo empty.
        option(1)
        assertEquals("设为铃声？", message())
        confirm()
        assertEquals(StringUtils.safeUrl(videos[0].url), PreferenceStore.getString("CallShowRing"))
        assertEquals("", PreferenceStore.getString("CallPhoneVideo"))

        // Option 2 shows the call preview and hang up hides it. Choosing set with confirmation
        // also hides it and stores the call video.
        option(2)
        assertEquals(View.VISIBLE, callPreview.visibility)
        dispr.findViewById<View>(R.id.tv_preview_hangup).performClick()
        assertEquals(View.GONE, callPreview.visibility)
        option(2)
        dispr.findViewById<View>(R.id.tv_preview_set).performClick()
        confirm()
        assertEquals(View.GONE, callPreview.visibility)
        assertEquals(StringUtils.playableUrl(videos[0].url), PreferenceStore.getString("CallPhoneVideo"))

        // While offline, option 2 shows a toast and the call preview stays hidden.
        shadowOf(dispr.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        option(2)
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, callPreview.visibility)
    }

    @Test
    fun previewSwipesOnIntoTheColumnsNextPage() {
        // Opens the preview at position 9, the last item of the first page, in column 318640.
        PlayerNavigator.play(main.get(), videos, 9, "318640", 0)
        val dispr = Robolectric.buildActivity(DISPR::class.java, shadowOf(main.get()).nextStartedActivity).setup()
            .also { opened.add(it) }.get()
        val frame = dispr.findViewById<View>(R.id.fl_preview)
        val path = { shadowOf(dispr.findViewById<VideoView>(R.id.video_view)).videoPath }
        fun swipe(up: Boolean) {
            // An up swipe drags from y 600 to y 200 across three events 10 ms apart; a down swipe
            // reverses the order.
            val ys = if (up) listOf(600f, 400f, 200f) else listOf(200f, 400f, 600f)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                shadowOf(frame).onTouchListener.onTouch(frame, MotionEvent.obtain(0, 10L * i, action, 100f, ys[i], 0))
            }
        }
        assertTrue(path().endsWith("video2010.mp4"))
        swipe(true)
        // Swiping past the last loaded item waits for the next page before showing 2011. The
        // following swipe is immediate because 2012 is already loaded, and swiping down returns to
        // 2011.
        waitFor { path().endsWith("video2011.mp4") }
        swipe(true)
        assertTrue(path().endsWith("video2012.mp4"))
        swipe(false)
        assertTrue(path().endsWith("video2011.mp4"))
    }
}
