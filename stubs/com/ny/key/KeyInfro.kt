// Stand-in for the app-key service SDK (com.ny.key): it answers from res/values/app_key.xml and sends nothing.
package com.ny.key

import com.ggvbnb.bnnmh.App
import com.ys.callshow.sound.wave.R

object KeyInfro {
    fun getAcccount(appId: String, debug: Boolean, channel: String, callBack: AccountCallBack) {
        val res = App.getInstance().resources
        callBack.baiduInfro(res.getString(R.string.key_ak), res.getString(R.string.key_sk))
        callBack.callshowInfro(res.getString(R.string.key_callshow))
    }
}

/** Receives the keys; each caller overrides the answers it keeps. */
abstract class AccountCallBack {
    open fun baiduInfro(ak: String?, sk: String?) {}

    open fun callshowInfro(key: String?) {}
}
