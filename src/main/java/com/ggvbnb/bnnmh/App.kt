package com.ggvbnb.bnnmh

import android.app.Application
import app.di.modules.AppModules
import com.umeng.analytics.MobclickAgent
import common.privacy.config.PrivacySettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(AppModules)
        }
        // Once the privacy dialog has been accepted, later launches start the SDKs at once.
        if (PrivacySettings.isAgreed()) {
            initSdk()
        }
    }

    /**
     * Starts what may only run after the user accepted the privacy dialog.
     */
    fun initSdk() {
        MobclickAgent.init(this)
    }

    companion object {
        private lateinit var app: App

        @get:JvmName("instance")
        val instance: App
            get() = app

        fun getInstance(): App = app
    }
}
