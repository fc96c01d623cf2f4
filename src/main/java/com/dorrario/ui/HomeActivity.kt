/*
 * Opens the system video picker once on creation. When a video comes back, it stores the video's
 * URI as the call video under "CallPhoneVideo", posts "setCallPhone" on EventBus and shows a
 * toast. Every path ends in finish(), so the activity never stays on screen.
 */
package com.dorrario.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import app.common.util.PreferenceStore
import app.common.util.ToastUtils
import com.hfhgvv.bnmhgf.EventMessage
import org.greenrobot.eventbus.EventBus

/**
 * Lets the user pick a local video from the gallery and makes it the call video.
 */
class HomeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance does not start the picker again, so recreation cannot open a second
        // picker.
        if (savedInstanceState != null) return
        try {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show("没有可选择视频的应用")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val video = data?.data
        // A cancelled pick, or one with no URI, stores nothing but still closes the activity.
        if (resultCode == RESULT_OK && video != null) {
            PreferenceStore.put("CallPhoneVideo", video.toString())
            EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
            ToastUtils.show("已设为来电视频")
        }
        finish()
    }
}
