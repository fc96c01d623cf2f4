// Stand-in for the Umeng analytics SDK (MobclickAgent): it sends nothing anywhere and keeps nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    fun init(context: Context) {}

    fun onEvent(context: Context?, eventId: String) {}
}
