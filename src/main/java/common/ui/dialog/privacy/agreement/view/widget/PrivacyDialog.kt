/*
 * Builds the first-start consent dialog. The message is a TextView holding the four agreement
 * titles as tappable spans, and two buttons call back into an AgreementCallback. show first builds
 * the text span by span, then wraps it in a padded TextView with link movement. Last, it opens a
 * non-cancellable AlertDialog, so back or an outside tap cannot close it and only accept or
 * decline can.
 */
package common.ui.dialog.privacy.agreement.view.widget

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common.util.PreferenceStore
import app.ui.core.net.ICPOpener

/**
 * The privacy dialog of the first start: the agreements as links, then accept or decline.
 */
object PrivacyDialog {
    /**
     * Each button press runs one of its two methods, and the dialog then closes.
     */
    abstract class AgreementCallback {
        abstract fun onAccepted()

        abstract fun onDeclined()
    }

    /** Title and PreferenceStore key of each agreement link. */
    private val agreements = listOf(
        "用户协议" to "user_agreement",
        "隐私政策" to "privacy_agreement",
        "第三方SDK列表" to "sdk_list_agreement",
        "个人信息收集清单" to "detailed_list_agreement"
    )

    fun show(activity: Activity, callback: AgreementCallback) {
        val text = SpannableStringBuilder("欢迎使用！请阅读并同意")
        for ((title, key) in agreements) {
            // start is taken before the brackets are appended, so the span covers the title
            // together with both 《》 marks.
            val start = text.length
            text.append("《").append(title).append("》")
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended later, such as the next title's 《,
            // out of this span.
            text.setSpan(object : ClickableSpan() {
                // The link is read on the tap: the agreements may be stored after the dialog opened.
                override fun onClick(widget: View) {
                    ICPOpener.open(activity, PreferenceStore.getString(key), title)
                }
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text.append("后开始使用。")
        val message = TextView(activity)
        // This is 20 dp in pixels. At a density of 3.0 it is 60. The bottom edge gets no padding.
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        message.setPadding(padding, padding, padding, 0)
        message.text = text
        // Without LinkMovementMethod the ClickableSpans get no taps.
        message.movementMethod = LinkMovementMethod.getInstance()
        AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setView(message)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> callback.onAccepted() }
            .setNegativeButton("不同意") { _, _ -> callback.onDeclined() }
            .show()
    }
}
