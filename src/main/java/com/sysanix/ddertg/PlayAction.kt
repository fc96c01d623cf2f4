/*
 * Checks the network, logs the "yl" analytics event, and then passes a VideoClickAction to
 * PermissionHelper.requestPermission.
 */
package com.sysanix.ddertg

import android.widget.Toast

import com.umeng.analytics.MobclickAgent

import app.permission.util.PermissionHelper
import app.common.util.OptionDialog
import app.common.util.NetworkUtils

class PlayAction(private val dispr: DISPR) :  OptionDialog.OnActionListener {
    override fun onAction() {
        // With no network only the long toast appears, so no event is logged and no permission is
        // requested.
        if (!NetworkUtils.isNetworkAvailable()){
            Toast.makeText(dispr, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        MobclickAgent.onEvent(dispr,"yl")
        PermissionHelper.requestPermission(dispr, VideoClickAction(dispr))
    }
}
