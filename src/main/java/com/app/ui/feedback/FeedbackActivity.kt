/*
 * Collects a feedback message and an 11-character contact number, lets the user pick a feedback
 * category, and submits them through FeedbackViewModel. The submit handler builds a
 * FeedbackRequest and passes it to viewModel.getFeedback. When the LiveData emits,
 * observeViewModel shows the message and closes the screen. feedbackType is the state the handlers
 * share: the radio group writes it and the submit handler reads it. A separate dialog copies a
 * fixed string to the clipboard.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.app.ui.base.BaseActivity2
import com.data.bean.FeedbackRequest
import com.app.viewmodel.FeedbackViewModel
import com.ys.callshow.sound.wave.R

import app.common.util.PreferenceStore
import common.core.util.StringUtils
import app.common.util.ToastUtils
import common.core.util.VersionUtils
import common.core.util.DeviceUtils
import app.util.core.TopBarHelper

import kotlinx.android.synthetic.main.activity_feedback.*
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseActivity2<FeedbackViewModel>() {

    /**
     * Category code sent with the request: 1, 2 or 3 from the first three radio buttons and 99
     * from the last. It stays 1 if the group is never touched.
     */
    var feedbackType = 1 // 默认为建议
    
    /**
     * Kept between calls to showContactDialog, so one Dialog instance is reused for the activity's
     * lifetime.
     */
    var dialog: Dialog? = null

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    override fun observeViewModel() {
        // Every emission shows its value as a toast and finishes the activity, so the first
        // response ends the screen. Passing this ties delivery to the activity lifecycle.
        viewModel.getFeedbackLiveData().observe(this) {
            ToastUtils.show(it)
            finish()
        }
    }
    

    override fun initView(savedInstanceState: Bundle?) {

        TopBarHelper.setupTopBar(this, rl_top)
        TopBarHelper.setLightStatusBar(this, true)

        // Both flags are written as true every time this screen is built, not only on the first
        // visit.
        PreferenceStore.put("isFirst", true)
        PreferenceStore.put("isFirst4", true)

        tv_title.text = "意见反馈"
        tv_title.setTextColor(Color.parseColor("#333436"))
        iv_back.setOnClickListener { finish() }
        
        // 监听文本变化
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Checks the field's whole length, not the change, so once the text is 200
                // characters or more every further edit shows the toast again. The watcher itself
                // never shortens the text.
                if (et_idea.text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        
        // 反馈类型选择
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Each branch sets the code, colours the checked button color_333436 and colours
                // the other three text_red, so exactly one button is highlighted.
                R.id.rb_jy -> {
                    // 建议
                    feedbackType = 1
                    rb_jy.textColor = resources.getColor(R.color.color_333436)
                    rb_ts.textColor = resources.getColor(R.color.text_red)
                    rb_gz.textColor = resources.getColor(R.color.text_red)
                    rb_qt.textColor = resources.getColor(R.color.text_red)
                }

                R.id.rb_ts -> {
                    // 投诉
                    feedbackType = 2
                    rb_jy.textColor = resources.getColor(R.color.text_red)
                    rb_ts.textColor = resources.getColor(R.color.color_333436)
                    rb_gz.textColor = resources.getColor(R.color.text_red)
                    rb_qt.textColor = resources.getColor(R.color.text_red)
                }

                R.id.rb_gz -> {
                    // 故障
                    feedbackType = 3
                    rb_jy.textColor = resources.getColor(R.color.text_red)
                    rb_ts.textColor = resources.getColor(R.color.text_red)
                    rb_gz.textColor = resources.getColor(R.color.color_333436)
                    rb_qt.textColor = resources.getColor(R.color.text_red)
                }

                R.id.rb_qt -> {
                    // 其他
                    feedbackType = 99
                    rb_jy.textColor = resources.getColor(R.color.text_red)
                    rb_ts.textColor = resources.getColor(R.color.text_red)
                    rb_gz.textColor = resources.getColor(R.color.text_red)
                    rb_qt.textColor = resources.getColor(R.color.color_333436)
                }
            }
        }
        
        // 返回按钮点击事件
        iv_back.setImageResource(R.mipmap.icon_back)
        // Setting a listener again replaces the one attached earlier in this method; both only
        // finish the activity.
        iv_back.setOnClickListener {
            finish()
        }
        
        // 提交按钮点击事件
        tv_commit.setOnClickListener {
            // Counts untrimmed characters, so ten digits plus a trailing space (11 characters)
            // passes. A 10-digit entry is rejected here before the emptiness check below runs.
            if (et_phone.text.toString().length != 11) {
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            // 校验反馈内容和联系方式
            if (StringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(et_phone.text.toString().trim { it <= ' ' }) || et_phone.text.toString().length != 11) {
                ToastUtils.show("反馈内容或者联系人不能为空")
            } else {
                // 提交反馈
                val feedback = FeedbackRequest()
                feedback.appSource = "slldx"
                feedback.appVersion = VersionUtils.getVersionName()
                feedback.deviceId = DeviceUtils.getDeviceId()
                // The trimmed text is what gets sent, while the length check above saw the
                // untrimmed contact field.
                feedback.content = et_idea.text.toString().trim { it <= ' ' }
                feedback.contactInformation = et_phone.text.toString().trim { it <= ' ' }
                feedback.feedbackType = feedbackType
                // No result is read here; the outcome arrives through the LiveData observed in
                // observeViewModel.
                viewModel.getFeedback(feedback)
            }
        }

        tv_lxkf.setOnClickListener {
            showContactDialog()
        }
    }

    fun showContactDialog() {
        // Created lazily on the first call and reused after that.
        if (dialog == null) {
            dialog = Dialog(this, R.style.CustomDialog)
        }
        // The layout and click listeners are set again on every call, which replaces the views and
        // handlers bound last time.
        dialog!!.setContentView(R.layout.dialog_contact_service)
        dialog!!.findViewById<View>(R.id.contactCancel).setOnClickListener {
            dialog!!.dismiss()
        }
        dialog!!.findViewById<View>(R.id.contactQBox).setOnClickListener {
            // 获取系统剪贴板
            val clipboard =
                this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;

            // 创建剪贴板内容
            val clip = ClipData.newPlainText("Label", "100200300")

            // 将内容放入剪贴板
            clipboard.setPrimaryClip(clip);
            // Uses the application context, so the toast does not depend on the dialog or activity
            // window.
            Toast.makeText(this@FeedbackActivity.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // A tap outside the dialog dismisses it, just like the cancel button.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
