package app.download.core

import app.common.util.ThreadUtils
import app.net.core.ApiClient
import com.ggvbnb.bnnmh.App
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

/** One download: its url, the file it goes to and its progress in percent. */
class DownloadTask(val url: String, val path: String) {
    var progress = 0f
}

/**
 * What a download reports. Every event but onAlreadyDownload comes from the download thread;
 * onAlreadyDownload comes at once on the caller's thread.
 */
interface DownloadCallback {
    fun onPrepare(task: DownloadTask) {}
    fun onStart(task: DownloadTask) {}
    fun onDownloading(task: DownloadTask?) {}
    fun onCompleted(task: DownloadTask) {}
    fun onAlreadyDownload() {}
    fun onCancel(task: DownloadTask) {}
    fun onPause(task: DownloadTask) {}
    fun onError(task: DownloadTask, code: Int) {}
}

/**
 * Downloads a ring's url into the app's files dir, once: a file already there is reported as
 * already downloaded.
 */
object DownloadUtil {

    fun getFilePath(url: String?): String =
        if (url.isNullOrEmpty()) "" else File(File(App.getInstance().filesDir, "ring"), url.substringAfterLast('/')).path

    /** Runs [onDone] on the UI thread once the file is there. */
    fun download(url: String?, onDone: () -> Unit) = download(url, object : DownloadCallback {
        override fun onCompleted(task: DownloadTask) = ThreadUtils.runOnUi(onDone)
        override fun onAlreadyDownload() = onDone()
    })

    /** [DownloadCallback.onError] gets the HTTP status, or -1 when the transfer failed. */
    fun download(url: String?, callback: DownloadCallback) {
        val task = DownloadTask(url ?: "", getFilePath(url))
        val file = File(task.path)
        if (file.isFile) {
            callback.onAlreadyDownload()
            return
        }
        thread {
            callback.onPrepare(task)
            val part = File(task.path + ".part")
            try {
                ApiClient.client.newCall(Request.Builder().url(task.url).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        callback.onError(task, response.code)
                        return@thread
                    }
                    callback.onStart(task)
                    val body = response.body!!
                    val total = body.contentLength()
                    part.parentFile?.mkdirs()
                    var done = 0L
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                if (total > 0) task.progress = done * 100f / total
                                callback.onDownloading(task)
                            }
                        }
                    }
                    if (!part.renameTo(file)) throw java.io.IOException("cannot write ${file.path}")
                    task.progress = 100f
                    callback.onCompleted(task)
                }
            } catch (e: Exception) {
                part.delete()
                callback.onError(task, -1)
            }
        }
    }
}
