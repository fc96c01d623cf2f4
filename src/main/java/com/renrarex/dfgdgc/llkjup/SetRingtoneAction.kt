package com.renrarex.dfgdgc.llkjup

import app.permission.util.PermissionHelper
import com.hfhgvv.bnmhgf.RingListResponse
import com.telderix.ui.rank.RingRankActivity

// Opens the ringtone page for the given ring id.
class SetRingtoneAction(private val activity: RingRankActivity, private val bean: RingListResponse.Data) : () -> Unit {
    override fun invoke() {
        // The ring id is appended unencoded as the wno query value.
        PermissionHelper.setRingtone(activity, "https://iring.diyring.cc/friend/YOUR_FRIEND_ID?wno=" + bean.id, "设置彩铃")
    }
}
