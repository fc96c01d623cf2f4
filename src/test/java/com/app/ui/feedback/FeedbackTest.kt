/*
 * Robolectric tests of FeedbackActivity and its data layer against StubServer. A valid submission
 * posts JSON with a type, the trimmed content and the phone, then closes the screen with an ok
 * toast. A wrong phone number or blank content is refused on the screen, and no post is made. The
 * contact dialog copies a number to the clipboard. Repositories and the view model taken from Koin
 * turn server refusals and thrown I/O errors into Resource.Error.
 */
package com.app.ui.feedback

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.update.repository.UpdateStatusRepository
import app.update.repository.FeedbackRepository
import app.util.repository.apiCall
import com.app.viewmodel.FeedbackViewModel
import com.data.bean.FeedbackRequest
import com.data.model.Resource
import com.data.model.UpdateStatusBody
import com.google.gson.JsonParser
import com.ys.callshow.sound.wave.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private lateinit var screen: FeedbackActivity
    private var sent = 0

    @Before
    fun open() {
        StubServer.start()
        // Counts are compared against this size rather than zero, so posts already held in
        // StubServer.feedback do not matter.
        sent = StubServer.feedback.size
        screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about five seconds. The main looper is drained
     * between checks so that callbacks queued on it run.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    private fun submit(content: String, phone: String) {
        screen.findViewById<EditText>(R.id.et_idea).setText(content)
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<View>(R.id.tv_commit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun submitPostsToServerThenClosesWithToast() {
        // Choosing rb_gz must give feedbackType 3 in the posted body.
        screen.findViewById<View>(R.id.rb_gz).performClick()
        submit(" 铃声太少 ", "13800000000")
        waitUntil { screen.isFinishing }
        assertEquals(sent + 1, StubServer.feedback.size)
        val body = JsonParser.parseString(StubServer.feedback.last()).asJsonObject
        assertEquals(3, body["feedbackType"].asInt)
        // The spaces around the content are trimmed before posting.
        assertEquals("铃声太少", body["content"].asString)
        assertEquals("13800000000", body["contactInformation"].asString)
        assertEquals("ok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun phoneMustHaveElevenDigitsAndContentIsRequired() {
        // Ten digits fails the phone check, and content of only spaces counts as empty.
        submit("铃声太少", "1380000000")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        submit("   ", "13800000000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Waits a moment so that a request sent by mistake would have reached the server before
        // the count is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sent, StubServer.feedback.size)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        // contactQBox in the contact dialog copies the number 100200300.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.contactQBox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("100200300", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateAndFeedbackCallsThroughKoin() {
        val koin = GlobalContext.get()
        // Resolves the repositories from the global Koin container and calls them directly,
        // outside any screen.
        val update = runBlocking { koin.get<UpdateStatusRepository>().getUpdateStatu(UpdateStatusBody("slldx", "0.9")) }
        assertEquals(1, (update as Resource.Success).data.status)
        val refused = runBlocking { koin.get<FeedbackRepository>().getFeedback(FeedbackRequest()) }
        // The stub server refuses an empty FeedbackRequest, and the refusal comes back as
        // Resource.Error carrying the server's message.
        assertTrue((refused as Resource.Error).exception.message!!.contains("content and contact are required"))
        // apiCall returns a thrown IOException as Resource.Error instead of letting it escape.
        assertTrue(runBlocking { apiCall<String> { throw IOException("down") } } is Resource.Error)

        val model = koin.get<FeedbackViewModel>()
        val job = model.getFeedback(FeedbackRequest())
        waitUntil { job.isCompleted }
        // Through the view model, the same refusal leaves the live data unset, shows a failure
        // toast and adds no post.
        assertNull(model.getFeedbackLiveData().value)
        assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(sent, StubServer.feedback.size)
    }
}
