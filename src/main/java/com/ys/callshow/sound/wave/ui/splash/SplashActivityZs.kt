/*
 * Runs a launch screen that stores agreement links and requests account keys, then opens the main
 * screen after a two-second delay, asking for privacy consent first if none is saved. initView
 * drives the flow. loadAgreements and fetchAccountKey start without being waited on, and the saved
 * consent flag picks either scheduleNavigation or the privacy dialog. Accepting in the dialog also
 * ends in scheduleNavigation, which posts splashRunnable on handler so that startMainActivity runs
 * later. onDestroy empties both handlers' queues so that a waiting navigation does not run after
 * the activity is gone.
 */
package com.ys.callshow.sound.wave.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.renrarex.dfgdgc.DISPF as MainActivity
import com.renrarex.dfgdgc.yuhjjk.BaseActivity
import com.ggvbnb.bnnmh.App
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.ys.callshow.sound.wave.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import common.util.tools.ChannelUtil
import app.common.util.PreferenceStore
import common.network.api.AgreementApiFactory
import common.privacy.config.PrivacySettings
import common.ui.dialog.privacy.agreement.view.widget.PrivacyDialog

/**
 * 启动页
 * 
 * 功能：
 * 1. 显示隐私弹窗
 * 2. 跳转到主页面
 */
 class SplashActivityZs : BaseActivity() {
    val handler = Handler()
    val splashRunnable = Runnable { this.startMainActivity() }

    override val layoutResId: Int
        get() = R.layout.activity_main_zs

    public override fun onDestroy() {
        super.onDestroy()
        // Clearing with a null token drops every pending runnable and message, including a
        // splashRunnable that is still waiting out its delay.
        handler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onAgreementDeclined() {
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back presses are consumed here and never reach the base class, so the back key cannot
        // leave this screen; other keys pass through.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    val mainHandler: Handler = Handler(Looper.getMainLooper()) // 主线程Handler

    /**
     * Both loads start before the consent check, so they run whether or not the user has agreed
     * yet.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loadAgreements()
        fetchAccountKey()
        if (PrivacySettings.isAgreed()) {
            scheduleNavigation()
        } else {
            showPrivacyDialog()
        }
    }

    fun loadAgreements() {
        val channel = ChannelUtil.getChannel(this)
        // Channels whose name contains "baidu" get fixed agreement links written at once; every
        // other channel fetches them from the server instead.
        if (channel.contains("baidu")) {
            PreferenceStore.put(
                "privacy_agreement",
                "https://h5.app-host.example/protocol-config/slldx/c4c78f72795c47fd91d052d03b53a5d9.html"
            )
            PreferenceStore.put(
                "user_agreement",
                "https://h5.app-host.example/protocol-config/slldx/1e34f2c1da9c475cb510b2b31dec83c8.html"
            )
            PreferenceStore.put(
                "sdk_list_agreement",
                "https://h5.app-host.example/protocol-config/slldx/422d7ea39afe448898c771c2d5652ef5.html"
            )
            PreferenceStore.put(
                "detailed_list_agreement",
                "https://h5.app-host.example/protocol-config/slldx/30e43258fc7541edb9b37721a28d9364.html"
            )
        } else {
            val mainScope = CoroutineScope(Dispatchers.Main)
            // The request runs in a coroutine on the main dispatcher, so initView returns without
            // waiting for it. Any exception, such as a network failure, is swallowed, and no link
            // is written by this call.
            mainScope.launch {
                try {
                    val service = AgreementApiFactory(1).create()
                    val response = service.getAgreements()
                    // Links are stored only for a 200 code with a non-null list. Each item maps by
                    // protocolType: 1 to privacy, 2 to user, 7 to SDK list and 8 to detailed list.
                    // Null items and other types are skipped, and if two items share a type, the
                    // later one is written last.
                    if (response.code == 200 && response.data != null) {
                        for (item in response.data!!) {
                            if (item?.protocolType == 1) {
                                PreferenceStore.put(
                                    "privacy_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 2) {
                                PreferenceStore.put(
                                    "user_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 7) {
                                PreferenceStore.put(
                                    "sdk_list_agreement",
                                    item.protocolUrl
                                )
                            }
                            if (item?.protocolType == 8) {
                                PreferenceStore.put(
                                    "detailed_list_agreement",
                                    item.protocolUrl
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 请求失败时忽略
                }
            }
        }
    }

    fun scheduleNavigation() {
        // The delay is in milliseconds, so navigation waits 2000 ms, which is two seconds.
        val DELAY_TIME: Long = 2000
        handler.postDelayed(splashRunnable, DELAY_TIME)
    }

    private fun showPrivacyDialog() {
        PrivacyDialog.show(this, object : PrivacyDialog.AgreementCallback() {
            override fun onAccepted() {
                // Consent is saved before SDK setup and navigation, so a later launch takes the
                // scheduleNavigation branch and skips the dialog.
                PrivacySettings.setAgreed(true)
                (App.Companion.getInstance()as App).initSdk()
                scheduleNavigation()
            }

            override fun onDeclined() {
                // Declining closes this screen without opening the main screen.
                finish()
            }
        })
    }

    /**
     * 启动主页面
     */
    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() below keeps this screen out of the back
        // stack behind the main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * 本地没有 ak 时获取并保存服务密钥
     */
    fun fetchAccountKey() {
        val ak = PreferenceStore.getString("ak")
        // The expression `ak?.isEmpty() != false` is true for a null key and for an empty one, so
        // both start the request, while a non-empty stored key skips it.
        if (ak?.isEmpty() != false) {
            KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_COMPANY_ID", object : AccountCallBack() {
                // The two values are stored exactly as received under "ak" and "sk", including
                // nulls.
                public override fun baiduInfro(ak: String?, sk: String?) {
                    PreferenceStore.put("ak", ak)
                    PreferenceStore.put("sk", sk)
                }

                public override fun callshowInfro(key: String?) {
                    PreferenceStore.put("callshow_key", key)
                }
            })
        }
    }
}
