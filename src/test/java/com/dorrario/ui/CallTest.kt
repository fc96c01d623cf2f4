/*
 * Robolectric tests of the call-show feature: CallActivity, CallScreener and
 * CallPermissionActivity, against StubServer. Helpers fake the system side of a call. They send
 * phone-state broadcasts, hand calls to the screener and answer runtime permission requests. They
 * also prepare a player for the call video and advance the main looper in fake seconds. The tests
 * follow a call from ringing through answering, the timer and ending, along with mute, speaker,
 * SMS reply and dial prompts. They then check how the permission screen's rows and summary follow
 * what is granted. Write-settings starts refused in every test.
 */
package com.dorrario.ui

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.role.RoleManager
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.telecom.Call
import android.telecom.ParcelableCall
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import app.common.util.PreferenceStore
import com.sysanix.ddertg.CallPermissionActivity
import com.ys.callshow.sound.wave.R
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stub.server.StubServer
import java.time.Duration

/**
 * Prefix of the package manager's permission-request action and extras, which appear on the intent
 * a runtime request starts.
 */
private const val PM = "android.content.pm"

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun server() {
        StubServer.start()
        // Each test starts with write-settings refused, and the permission tests switch it on
        // themselves.
        writeSettings(AppOpsManager.MODE_ERRORED)
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op mode, which decides the permission screen's ring row.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    @After
    fun close() {
        // Destroys every screen still alive that was opened through open or added by hand.
        opened.forEach { if (!it.get().isDestroyed) it.destroy() }
    }

    /**
     * Moves the main looper forward by the given fake seconds. With 0 it only runs what is already
     * due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun waitFor(condition: () -> Boolean) {
        // Allows five seconds of real time, running due main-looper work every 20 ms, for results
        // that arrive asynchronously.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    /**
     * Sends the platform's phone-state broadcast with a state and, if given, the incoming number.
     */
    private fun phone(state: String, number: String? = null) {
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        idle()
    }

    /** A ringing call as the phone announces it; the screen the receiver starts. */
    private fun ring(number: String): CallActivity {
        // The ringing broadcast must start CallActivity, and the intent it started is used to
        // build the screen.
        phone(TelephonyManager.EXTRA_STATE_RINGING, number)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, started.component!!.className)
        return open(CallActivity::class.java, started)
    }

    /** A call as the call-screening role hands it in; the screen the screener starts, if any. */
    private fun screen(number: String, direction: Int): Intent? {
        // The call carries only a tel handle and a direction, and its child and conferenceable id
        // lists are set empty.
        val call = ParcelableCall.ParcelableCallBuilder().setHandle(Uri.fromParts("tel", number, null)).setCallDirection(direction)
            .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList())
        // The screener is set up as a service and handed the call directly.
        Robolectric.setupService(CallScreener::class.java).onScreenCall(Call.Details.createFromParcelableCall(call.createParcelableCall()))
        return shadowOf(app).nextStartedActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun press() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Each round moves one fake second ahead and stops if the condition holds. Otherwise it taps
     * the view and checks again.
     */
    private fun tapUntil(view: View, condition: () -> Boolean) = waitFor { idle(1); condition() || view.performClick() && condition() }

    /** Answers the runtime request that [activity] made; returns the names asked for. */
    private fun answer(activity: Activity, granted: Boolean): Array<String> {
        // Skips other started activities until the platform's request intent appears. If none is
        // found, first throws and the test fails.
        val ask = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == "$PM.action.REQUEST_PERMISSIONS" }
        val names = ask.getStringArrayExtra("$PM.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (granted) shadowOf(app).grantPermissions(*names)
        // Replies as the system dialog would: 0, granted, or -1, denied, for each name asked for.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("$PM.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("$PM.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (granted) 0 else -1 }))
        idle()
        return names
    }

    private fun playing(call: CallActivity): MediaPlayer {
        val path = PreferenceStore.getString("CallPhoneVideo")
        // MediaInfo(1000, 0) is a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        // Prepares a player on the stored path and calls the VideoView's prepared listener with
        // it, as a started playback would.
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        shadowOf(call.findViewById<VideoView>(R.id.videoView)).onPreparedListener.onPrepared(player)
        return player
    }

    @Test
    fun incomingCallShowsVideoNumberPlaceAndAnswersIntoTheTimer() {
        PreferenceStore.put("CallPhoneVideo", "content://media/external/video/media/7")
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS)
        val call = ring("13800138000")
        // An 11-digit number is shown split 3-4-4.
        assertEquals("138-0013-8000", call.text(R.id.tv_call_number))
        assertEquals("来电", call.text(R.id.tv_call_number_label))
        assertTrue(call.shown(R.id.rl_video) && call.shown(R.id.ll_call_3))
        assertEquals("content://media/external/video/media/7", shadowOf(call.findViewById<VideoView>(R.id.videoView)).videoPath)
        // The place line is filled in asynchronously, so it is waited for.
        waitFor { call.text(R.id.tv_call_loc) == "北京北京 中国移动" }

        // Answering and then the phone's off-hook report hide the video and the ring actions and
        // show the speaker key.
        call.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertFalse(call.shown(R.id.rl_video) || call.shown(R.id.ll_call_3))
        assertTrue(call.shown(R.id.tv_ysq))
        // The label counts one second per fake second, so 65 s reads 01:05.
        repeat(65) { idle(1) }
        assertEquals("通话中：01:05", call.text(R.id.tv_call_number_label))
        call.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        assertTrue(call.isFinishing)
    }

    @Test
    fun withoutTheAnswerPermissionThePhoneAnswersAndEndsTheCall() {
        // Neither a ringing broadcast with no number nor an outgoing screened call starts a
        // screen. Only an incoming screened call does.
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(null, screen("17700001111", Call.Details.DIRECTION_OUTGOING))
        val call = open(CallActivity::class.java, screen("17700001111", Call.Details.DIRECTION_INCOMING))
        assertFalse(call.shown(R.id.rl_video))
        waitFor { call.text(R.id.tv_call_loc) == " 中国电信" }
        // Without the answer permission, tapping answer leaves the label at 来电 until the phone
        // itself reports off-hook.
        call.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        idle(2)
        assertEquals("来电", call.text(R.id.tv_call_number_label))
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        // The timer starts at off-hook, so one fake second later it reads 00:01.
        idle(1)
        assertEquals("通话中：00:01", call.text(R.id.tv_call_number_label))
        // The idle state ends the screen.
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue(call.isFinishing)
    }

    @Test
    fun closingAnActiveCallStopsItsTimer() {
        // An active call passed time 60 continues from there, so two seconds later it reads 01:02.
        val controller = Robolectric.buildActivity(CallActivity::class.java, Intent(app, CallActivity::class.java)
            .putExtra("type", PhoneCallInfo.CallType.CALL_ACTIVE).putExtra("phone", "13800138000").putExtra("time", 60)).setup()
        val call = controller.get()
        idle(2)
        assertEquals("通话中：01:02", call.text(R.id.tv_call_number_label))
        // After destroy the screen is no longer registered with EventBus, and its label stays
        // frozen.
        controller.destroy()
        assertFalse(EventBus.getDefault().isRegistered(call))
        idle(2)
        assertEquals("通话中：01:02", call.text(R.id.tv_call_number_label))
    }

    @Test
    fun muteSilencesTheVideoAndSpeakerRaisesTheVoiceVolume() {
        PreferenceStore.put("CallPhoneVideo", "content://media/external/video/media/7")
        val call = ring("13912345678")
        val player = playing(call)
        // The call video plays on a loop.
        assertTrue(player.isPlaying && player.isLooping)
        val voice = call.findViewById<TextView>(R.id.tv_voice)
        // Mute sets the player's volume to 0 and changes the label. Pressing it again restores a
        // volume of 1.
        voice.performClick()
        assertEquals("取消静音", voice.text.toString())
        assertEquals(0f, shadowOf(player).leftVolume)
        voice.performClick()
        assertEquals("静音", voice.text.toString())
        assertEquals(1f, shadowOf(player).leftVolume)

        val audio = app.getSystemService(AudioManager::class.java)
        // Speaker on raises the voice-call stream to its maximum, and speaker off restores the
        // earlier volume of 2.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0)
        val speaker = call.findViewById<View>(R.id.tv_ysq)
        speaker.performClick()
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        // Taps are repeated one fake second apart until the speaker reads off.
        tapUntil(speaker) { !audio.isSpeakerphoneOn }
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
    }

    @Test
    fun smsReplyExplainsThePermissionOnlyOnce() {
        val call = ring("13912345678")
        call.findViewById<View>(R.id.tv_sms).performClick()
        // The first SMS reply shows an explanation. Accepting it stores isSMS and then asks for
        // SEND_SMS.
        assertTrue(message().startsWith("短信回复需要"))
        press()
        assertTrue(PreferenceStore.getBoolean("isSMS"))
        assertArrayEquals(arrayOf(Manifest.permission.SEND_SMS), answer(call, true))
        // With SEND_SMS granted, confirming sends the reply text shown to the caller's number and
        // shows a toast.
        press()
        val sent = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13912345678", sent.destinationAddress)
        assertEquals("我现在不方便接听电话，稍后给你回电。", sent.text)
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast())

        // With isSMS already stored, a later denial skips the explanation and offers the app's
        // details settings page instead.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        val next = ring("13912345678")
        next.findViewById<View>(R.id.tv_sms).performClick()
        assertEquals("所需权限未开启，请到系统设置中开启", message())
        press()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(next).nextStartedActivity.action)
    }

    @Test
    fun telLinkOpensTheDialPromptThatPlacesTheCall() {
        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))
        // CallActivity must be what the package manager resolves for ACTION_DIAL tel links.
        assertEquals(CallActivity::class.java.name, app.packageManager.resolveActivity(dial, 0)!!.activityInfo.name)
        val call = open(CallActivity::class.java, dial)
        assertEquals("10086", call.text(R.id.tv_call_number))
        // A dial prompt hides the video, mute, speaker and the first action row.
        assertFalse(call.shown(R.id.rl_video) || call.shown(R.id.tv_voice) || call.shown(R.id.tv_ysq) || call.shown(R.id.ll_call_1))
        // Pressing the pick-up key places the call with ACTION_CALL on the same number and closes
        // the prompt.
        call.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        val placed = shadowOf(call).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:10086", placed.action to placed.dataString)
        assertTrue(call.isFinishing)

        // A dial prompt that is paused finishes itself.
        val left = Robolectric.buildActivity(CallActivity::class.java, dial).setup().pause().also { opened.add(it) }.get()
        assertTrue(left.isFinishing)
    }

    @Test
    fun permissionRowsAndSummaryFollowWhatIsGranted() {
        val controller = Robolectric.buildActivity(CallPermissionActivity::class.java).setup().also { opened.add(it) }
        val screen = controller.get()
        val rows = listOf(R.id.tv_replace_incoming_call_interface, R.id.tv_display_incoming_call_video,
            R.id.tv_modify_incoming_call_ring, R.id.tv_running_keep_call_normally)
        // Each check pauses and resumes the screen, then compares the four row labels, the pending
        // count, the summary and the one-touch button.
        fun check(pending: Int, states: String) {
            controller.pause().resume()
            assertEquals(states, rows.joinToString(",") { screen.text(it) })
            // With nothing pending the count is empty rather than 0项.
            assertEquals(if (pending == 0) "" else "${pending}项", screen.text(R.id.set_permission_total))
            assertEquals(if (pending == 0) "权限已全部开启" else "权限待开启", screen.text(R.id.set_permission_total_state))
            assertEquals(pending > 0, screen.shown(R.id.tv_one_touch_permission))
        }
        check(4, "去开启,去开启,去开启,去开启")
        // Overlay permission turns on the second row, the incoming video row.
        ShadowSettings.setCanDrawOverlays(true)
        check(3, "去开启,已开启,去开启,去开启")
        // Holding the call-screening role turns on the first row, the call-interface row.
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        check(2, "已开启,已开启,去开启,去开启")
        // Granting these four runtime permissions turns on the fourth row.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS)
        check(1, "已开启,已开启,去开启,已开启")
        // Write-settings turns on the third row, the ring row, and leaves nothing pending.
        writeSettings(AppOpsManager.MODE_ALLOWED)
        check(0, "已开启,已开启,已开启,已开启")
        // Once the fourth row is on, its button can no longer be tapped.
        assertFalse(screen.findViewById<View>(R.id.running_keep_call_normally).isEnabled)
    }

    @Test
    fun oneTouchRequestsEveryPermission() {
        val screen = open(CallPermissionActivity::class.java)
        // One-touch starts the role request, overlay and write-settings screens, and shows the
        // explanation dialog for the runtime permissions.
        screen.findViewById<View>(R.id.tv_one_touch_permission).performClick()
        val started = generateSequence { shadowOf(screen).nextStartedActivity }.associateBy { it.action }
        assertEquals(setOf(RoleManager.ACTION_REQUEST_ROLE, Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Settings.ACTION_MANAGE_WRITE_SETTINGS), started.keys)
        assertTrue(message().startsWith("来电秀需要"))
        press()
        // Denying the runtime permissions leads to the denial dialog, whose positive button opens
        // the system settings for a result.
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS), answer(screen, false))
        assertEquals("所需权限未开启，请到系统设置中开启", message())
        press()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).nextStartedActivityForResult.intent.action)

        // The fourth row's button asks again after its dialog. Granting turns the row on and
        // leaves 3 pending.
        screen.findViewById<View>(R.id.running_keep_call_normally).performClick()
        press()
        answer(screen, true)
        assertEquals("已开启", screen.text(R.id.tv_running_keep_call_normally))
        assertEquals("3项", screen.text(R.id.set_permission_total))
        writeSettings(AppOpsManager.MODE_ALLOWED)
        // Coming back from the write-settings screen checks it again. With the mode now allowed,
        // the third row turns on and 2 remain.
        shadowOf(screen).receiveResult(started[Settings.ACTION_MANAGE_WRITE_SETTINGS]!!, Activity.RESULT_OK, null)
        assertEquals("已开启", screen.text(R.id.tv_modify_incoming_call_ring))
        assertEquals("2项", screen.text(R.id.set_permission_total))
    }
}
