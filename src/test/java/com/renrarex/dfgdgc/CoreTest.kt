/*
 * Checks four shared pieces under Robolectric, each test standing alone: the text a MessageDialog
 * shows, the thread and cancellation of BaseViewModel.launchUI, the code check in
 * BaseResponse.apiData, and level filtering in Logger. Tests that post work to the main looper
 * drain it with shadowOf(...).idle() or idleFor before asserting, so the posted work has run by
 * then.
 */
package com.renrarex.dfgdgc

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.log.core.SilentLogger
import app.log.core.Logger
import app.log.core.LogLevel
import com.elvaza.jkmlkj.BaseViewModel
import com.ys.callshow.sound.wave.R
import com.zallaria.bnnmhf.BaseResponse
import kotlinx.coroutines.delay
import network.api.exception.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @Test
    fun messageDialogShowsItsMessageOrTheDefault() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Shows the dialog, then idles the main looper so the fragment transaction commits and its
        // view exists; requireView throws if it is called before that.
        fun shown(dialog: MessageDialog): CharSequence {
            dialog.show(activity.supportFragmentManager, null)
            shadowOf(Looper.getMainLooper()).idle()
            return dialog.requireView().findViewById<TextView>(R.id.tvMessage).text
        }
        assertEquals(activity.getString(R.string.permission_storage), shown(MessageDialog().apply { messageResId = R.string.permission_storage }))
        // A dialog with no messageResId set falls back to message_default.
        assertEquals(activity.getString(R.string.message_default), shown(MessageDialog()))
    }

    @Test
    fun launchUiRunsOnMainUntilCleared() {
        val store = ViewModelStore()
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[BaseViewModel::class.java]
        var thread: Thread? = null
        model.launchUI { thread = Thread.currentThread() }
        var late = false
        // The one-second delay keeps this job pending, so clearing the store can cancel it before
        // late is set.
        val job = model.launchUI { delay(1000); late = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, thread)
        // Clearing the store clears the model, which must cancel its launched jobs. Idling two
        // seconds, past the one-second delay, then shows that the body never resumed.
        store.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(job.isCancelled)
        assertFalse(late)
    }

    @Test
    fun apiDataGivesDataOnlyForCode200() {
        assertEquals("rings", BaseResponse(200, "success", "rings").apiData())
        try {
            // Any code other than 200 must throw an ApiException that carries the response's code
            // and message; fail() catches the case where it returns normally.
            BaseResponse(500, "busy", "rings").apiData()
            fail()
        } catch (e: ApiException) {
            assertEquals(500, e.code)
            assertEquals("busy", e.message)
        }
    }

    @Test
    fun loggersFilterByLevelOrder() {
        val seen = mutableListOf<LogLevel>()
        val info = object : Logger(LogLevel.INFO) {
            override fun log(level: LogLevel, msg: String) {
                seen += level
            }
        }
        assertTrue(info.isEnabled(LogLevel.ERROR))
        assertTrue(info.isEnabled(LogLevel.INFO))
        assertFalse(info.isEnabled(LogLevel.DEBUG))
        info.debug("d"); info.info("i"); info.error("e")
        // All three calls reach log, DEBUG included, even though isEnabled(DEBUG) is false, so the
        // helpers do not check the level themselves.
        assertEquals(listOf(LogLevel.DEBUG, LogLevel.INFO, LogLevel.ERROR), seen)
        val quiet = SilentLogger()
        // SilentLogger enables ERROR but not INFO, and calling error on it must not throw.
        assertTrue(quiet.isEnabled(LogLevel.ERROR))
        assertFalse(quiet.isEnabled(LogLevel.INFO))
        quiet.error("dropped")
    }
}
