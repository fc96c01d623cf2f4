/*
 * Shows a full-screen call screen over the lock screen for incoming, outgoing, active and dial-out
 * calls. For dial-out, the number comes from the intent's data URI; for the other types it comes
 * from extras. initView reads the launching intent, registers with EventBus and wires the buttons,
 * and the updateCallView override then picks the layout for the type. A "pickUp" CallEvent
 * switches to the voice layout and starts a one-second Handler timer that updates the label and
 * reports elapsed seconds. A "hangUp" event or onDestroy clears that timer, resets the counter and
 * unregisters from EventBus.
 */
package com.dorrario.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import com.ggvbnb.bnnmh.App
import com.dorrario.ui.PhoneCallInfo.CallType
import com.dorrario.ui.CallController
import com.calls.control.CallTimeFormatter
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.dialogs.widget.PermissionDialog
import com.dorrario.ui.PermissionRequester
import com.dorrario.ui.SmsConfirmDialog
import com.events.model.CallEvent
import com.network.api.ApiClient
import com.stats.report.AppUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import app.util.core.ClickHelper
import app.common.util.LogUtils
import app.common.util.PermissionUtils
import app.common.util.PreferenceStore
import com.utils.common.ViewUtils
import com.ys.callshow.sound.wave.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@RequiresApi(Build.VERSION_CODES.M)
class CallActivity : BaseActivity() {
    
    /**
     * Rebuilt by every showPermissionDialog call; being lateinit, it cannot be read before the
     * first one.
     */
    lateinit var permissionDialog: PermissionDialog
    /**
     * Created lazily by requestSmsPermission on its first-run path, hence the isInitialized check
     * there.
     */
    private lateinit var permissionRequester: PermissionRequester
    /**
     * Created in initView, so onDestroy and the button handlers depend on initView having run
     * first.
     */
    private lateinit var callController: CallController
    
    private var phoneNumber: String? = null
    private var callType: CallType? = null
    /**
     * Seconds shown by the timer; initView seeds it from the "time" extra, each tick adds one, and
     * stopCall resets it to 0.
     */
    private var elapsedSeconds = 0
    /**
     * Flipped by the tv_ysq click before enableSpeakerphone or disableSpeakerphone runs, so it
     * tracks the button rather than the AudioManager state.
     */
    private var isSpeakerOn = false
    private var isMuted = false
    /**
     * The location lookup from getPhoneAddress, kept so onDestroy can cancel it.
     */
    private var job: Job? = null
    /**
     * Set only in the video's prepared listener, so it stays null for types that never call
     * playCallVideo.
     */
    private var mediaPlayer: MediaPlayer? = null

    // Ticks once per second while the call is active
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        // Each tick removes any pending 100 before reposting one a second later, so at most one
        // tick is queued even if onCallAnswered ran twice; after three ticks the label shows
        // CallTimeFormatter.format(3).
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                removeMessages(100)
                elapsedSeconds++
                findViewById<TextView>(R.id.tv_call_number_label)?.text =
                    "通话中：${CallTimeFormatter.format(elapsedSeconds)}"
                // Runs on every tick, so the running total is reported once per second until
                // stopCall clears the Handler.
                AppUtils.sendCallTimer(App.instance as Application, 2, phoneNumber, elapsedSeconds)
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }
    
    private val smsPermissions = arrayOf(Manifest.permission.SEND_SMS)
    /**
     * Voice-call volume saved by enableSpeakerphone and written back by disableSpeakerphone; 0
     * until the speaker is first enabled.
     */
    private var savedVolume = 0

    companion object {
        /**
         * NEW_TASK lets a non-activity context start the screen; initView reads "phone" and "type"
         * back, and with no "time" extra the counter starts at 0.
         */
        fun launch(context: Context, phone: String?, type: CallType?) {
            val intent = Intent(context, CallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("type", type)
                putExtra("phone", phone)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = 2131492907

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        
        // An active call is also ended through the controller. Every type stops the local timer
        // and unregisters from EventBus.
        when (callType) {
            CallType.CALL_ACTIVE -> {
                stopCall()
                intent = null
                callType = null
                // This is the controller's own stopCall, separate from the private stopCall two
                // lines above, and it runs only for an active call.
                callController.stopCall()
            }
            else -> stopCall()
        }
        job?.cancel()
    }

    /**
     * Runs on the main thread only while registered, from initView until stopCall; messages other
     * than "pickUp" and "hangUp" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CallEvent) {
        Log.e("call show", "event value ${event.message}")
        when (event.message) {
            "pickUp" -> onCallAnswered()
            "hangUp" -> { stopCall(); finish() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A dial-out screen closes as soon as it leaves the foreground; the isFinishing check
        // skips a second finish when the pick-up button has already called it.
        if (callType == CallType.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    /**
     * Shared by the "pickUp" event and the CALL_ACTIVE layout; the first tick fires after one
     * second, so the label first shows one elapsed second.
     */
    private fun onCallAnswered() {
        showVoiceCallUi()
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    /**
     * CALL_OUT shows the voice layout and notifies the controller but starts no timer, which waits
     * for a "pickUp" event; a null or other type only shows the number.
     */
    override fun updateCallView() {
        findViewById<TextView>(R.id.tv_call_number).text = formatPhoneNumber(phoneNumber)
        
        when (callType) {
            CallType.CALL_IN -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
                playCallVideo()
                AppUtils.sendCallState(App.instance as Application, 1, phoneNumber)
            }
            CallType.CALL_OUT -> {
                findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
                showVoiceCallUi()
                callController.onCallAnswered()
                AppUtils.sendCallState(App.instance as Application, 3, phoneNumber)
            }
            CallType.CALL_ACTIVE -> {
                onCallAnswered()
            }
            CallType.CALL_MAKE -> {
                showMakeCallUi()
            }
            else -> {}
        }
        
        // The location lookup starts only when a number was found in the intent.
        phoneNumber?.let { getPhoneAddress() }
    }

    private fun stopCall() {
        // A null token removes every pending message, including the queued tick, so the timer
        // stops at once.
        timerHandler.removeCallbacksAndMessages(null)
        elapsedSeconds = 0
        EventBus.getDefault().unregister(this)
    }

    private fun playCallVideo() {
        val videoSavePath = PreferenceStore.getString("CallPhoneVideo")
        LogUtils.log("videoSavePath $videoSavePath")
        
        // A missing or empty saved path hides the video container, and only the call buttons in
        // ll_call_3 are shown.
        if (TextUtils.isEmpty(videoSavePath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoSavePath)
            findViewById<VideoView>(R.id.videoView).start()
        }
        
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        
        // Once prepared, the video loops at full volume; the player is kept for the mute toggle,
        // and the info listener clears the view's background when frames start rendering.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { player ->
            mediaPlayer = player
            player?.start()
            player?.isLooping = true
            
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.setVolume(1f, 1f)
            }
            
            player!!.setOnInfoListener(CallVideoInfoListener(this))
        }
    }

    @SuppressLint("CheckResult")
    private fun requestSmsPermission() {
        // On first use, an explanation dialog is shown; its confirm stores isSMS before asking for
        // SEND_SMS, so even a denial routes later taps to the two branches below, which never
        // re-prompt.
        if (!PreferenceStore.getBoolean("isSMS")) {
            if (!::permissionRequester.isInitialized) {
                permissionRequester = PermissionRequester(this, 8)
            }
            
            permissionRequester.setListener(object : PermissionRequester.OnConfirmListener {
                override fun onConfirm() {
                    PreferenceStore.put("isSMS", true)
                    RxPermissions(this@CallActivity).requestEach(Manifest.permission.SEND_SMS)
                        .subscribe { permission ->
                            if (permission.granted) {
                                // A granted permission opens the SMS dialog for the current
                                // number; a denied one sends the user to the settings dialog.
                                SmsConfirmDialog(this@CallActivity, phoneNumber).show()
                            } else {
                                showPermissionDialog()
                            }
                        }
                }
            })
            
            permissionRequester.show()
        } else if (PermissionUtils.hasPermissions(smsPermissions, this)) {
            val dialog = SmsConfirmDialog(this, phoneNumber)
            dialog.show()
        } else {
            showPermissionDialog()
        }
    }

    /**
     * Swaps the icon, enters MODE_IN_CALL and saves the current voice volume; only if the speaker
     * was off does it turn it on at max volume. For example, volume 3 of 7 is saved as 3 and set
     * to 7.
     */
    private fun enableSpeakerphone() {
        try {
            val drawable = resources.getDrawable(2131558631)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL
            // Saved even when the speaker was already on, so a repeated enable overwrites the
            // value that disableSpeakerphone restores.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.mode = AudioManager.MODE_IN_CALL
                audioManager.isSpeakerphoneOn = true
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0
                )
            }
        } catch (e: Exception) {}
    }

    /**
     * Restores savedVolume only if the speaker is on; the audio mode set by enableSpeakerphone is
     * left unchanged.
     */
    private fun disableSpeakerphone() {
        try {
            val drawable = resources.getDrawable(2131558621)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    savedVolume,
                    0
                )
            }
        } catch (e: Exception) {}
    }

    private fun startCallController() {
        callController.initView()
    }

    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView ${intent.data}")
        // Registration happens before the intent is read, so a "pickUp" or "hangUp" event can be
        // handled from this point on.
        EventBus.getDefault().register(this)
        callController = CallController(this)
        
        if (intent != null) {
            if (intent.data != null) {
                // A data URI such as "tel:12345" splits into ["tel", "12345"], and the second part
                // becomes the number for a dial-out screen.
                val split = intent?.data?.toString()!!.split(":")
                if (split.isNotEmpty()) {
                    phoneNumber = split[1]
                    callType = CallType.CALL_MAKE
                }
            } else {
                phoneNumber = intent.getStringExtra("phone")
                // The type arrives as a Serializable extra, as put by launch; a missing extra
                // leaves callType null.
                callType = intent.getSerializableExtra("type") as CallType?
                elapsedSeconds = intent.getIntExtra("time", 0)
            }
        }

        // These flags hide the navigation bar and lay content out beneath it, so the call screen
        // fills the display.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or 
                                              View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setLockScreenFlags()
        setVideoLayoutParams()

        // For dial-out, pick-up places a real call with ACTION_CALL to the same number and closes
        // this screen; for every other type, it starts the controller's own view.
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_phone_pick_up), object : ClickHelper.Listener {
            override fun onClick() {
                if (callType == CallType.CALL_MAKE) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$phoneNumber")
                    startActivity(intent)
                    finish()
                } else {
                    startCallController()
                }
            }
        })
        
        // The controller does the hang-up; this screen closes itself only on a "hangUp" CallEvent
        // or, for dial-out, in onPause.
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_phone_hang_up), object : ClickHelper.Listener {
            override fun onClick() {
                stopCallController()
            }
        })
        
        findViewById<TextView>(R.id.tv_voice).setOnClickListener { onVoiceClicked(it) }
        
        // With SEND_SMS already granted, the dialog opens directly; otherwise requestSmsPermission
        // decides whether to explain, prompt or point to settings.
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_sms), object : ClickHelper.Listener {
            override fun onClick() {
                if (PermissionUtils.hasPermissions(smsPermissions, this@CallActivity)) {
                    val dialog = SmsConfirmDialog(this@CallActivity, phoneNumber)
                    dialog.show()
                } else {
                    requestSmsPermission()
                }
            }
        })
        
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_ysq), object : ClickHelper.Listener {
            override fun onClick() {
                LogUtils.log("call voice $isSpeakerOn")
                if (!isSpeakerOn) {
                    isSpeakerOn = true
                    enableSpeakerphone()
                } else {
                    isSpeakerOn = false
                    disableSpeakerphone()
                }
            }
        })
    }

    private fun getPhoneAddress() {
        // Runs on the IO dispatcher and switches to the UI thread only to set the label; any
        // exception is dropped, and the label keeps its layout text.
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val params = HashMap<String, Any>()
                params["number"] = phoneNumber!!
                val display = ApiClient(3).create()
                    .getPhoneLocation(params)
                
                // A response without data leaves the label unchanged; otherwise the label shows
                // province and city joined, then a space and the sp value.
                if (display.data != null) runOnUiThread {
                    findViewById<TextView>(R.id.tv_call_loc).text = 
                        "${display.data?.province}${display.data?.city} ${display.data?.sp}"
                }
            } catch (e: Exception) {}
        }
    }

    private fun setVideoLayoutParams() {
        // -1 is MATCH_PARENT for both sides, and the four alignment rules pin the video to every
        // edge of its container.
        val layoutParams = RelativeLayout.LayoutParams(-1, -1).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        findViewById<VideoView>(R.id.videoView).layoutParams = layoutParams
    }

    private fun setLockScreenFlags() {
        // The same value serves as flags and mask, so these four flags are set and all other
        // window flags keep their current state.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or 
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or 
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    /**
     * Toggles the video player between silent and full volume and swaps the icon and text; isMuted
     * flips only if every step before it succeeded.
     */
    private fun onVoiceClicked(view: View) {
        try {
            if (!isMuted) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.setVolume(0f, 0f)
                }
                val drawable = resources.getDrawable(2131558630)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, drawable, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                isMuted = true
            } else {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.setVolume(1f, 1f)
                }
                val drawable = resources.getDrawable(2131558619)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, drawable, null, null)
                findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                findViewById<TextView>(R.id.tv_voice).text = "静音"
                isMuted = false
            }
        } catch (e: Exception) {}
    }

    private fun showPermissionDialog() {
        // A new dialog is built on each call. Confirm hands off to ViewUtils.openAppSettings, and cancel
        // does nothing.
        permissionDialog = PermissionDialog(this, 1)
        permissionDialog.setListener(object : PermissionDialog.Callback {
            override fun onConfirm() {
                ViewUtils.openAppSettings(this@CallActivity)
            }

            override fun cancel() {}
        })
        permissionDialog.show()
    }

    /**
     * An 11-character number such as "13812345678" becomes "138-1234-5678"; other lengths, empty
     * strings and null are returned unchanged.
     */
    private fun formatPhoneNumber(phone: String?): String? {
        var number = phone
        if (!TextUtils.isEmpty(phone) && phone!!.length == 11) {
            number = "${phone.substring(0, 3)}-${phone.substring(3, 7)}-${phone.substring(7)}"
        }
        return number
    }

    /**
     * Stops any playing video, hides the video and ll_call_3, and shows the speaker button, giving
     * the in-call layout.
     */
    private fun showVoiceCallUi() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    /**
     * Hides the video, mute, speaker and ll_call_1, leaving the dial-out layout's remaining
     * controls.
     */
    private fun showMakeCallUi() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    private fun stopCallController() {
        callController.hangUp()
    }
}
