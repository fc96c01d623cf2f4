package app.ui.core.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.media.RingtoneManager
import android.provider.MediaStore
import app.common.util.LogUtils
import app.common.util.ToastUtils
import app.download.core.DownloadUtil
import java.io.File
import java.io.IOException

/**
 * Sets the downloaded file of a ring as the phone's ringtone: the file is added to the media store
 * as a ringtone and RingtoneManager points the default ringtone at it.
 */
object SetRingDialog {

    interface Listener {
        fun onRingSet()
    }

    fun show(activity: Activity, url: String?, title: String?, singer: String?, listener: Listener) {
        val file = File(DownloadUtil.getFilePath(url))
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.TITLE, title)
            put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
            put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        if (uri == null) {
            ToastUtils.show("设置失败")
            return
        }
        // The media store keeps its own copy of the file, which the phone can read when it rings.
        try {
            resolver.openOutputStream(uri)?.use { output -> file.inputStream().use { it.copyTo(output) } }
        } catch (e: IOException) {
            LogUtils.log("ring copy failed: $e")
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri)
        AlertDialog.Builder(activity)
            .setTitle("设置成功")
            .setMessage("《$title》已设为来电铃声")
            .setPositiveButton("确定") { _, _ -> listener.onRingSet() }
            .show()
    }
}
