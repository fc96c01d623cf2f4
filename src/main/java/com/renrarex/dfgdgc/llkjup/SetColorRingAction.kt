/*
 * Calls PermissionDialog.showSetRing with DISPY, a web address carrying the ring's id as its wno
 * parameter, and a title.
 */
package com.renrarex.dfgdgc.llkjup

import app.permission.util.PermissionDialog
import com.hfhgvv.bnmhgf.RingListResponse

class SetColorRingAction(
    val dispy: DISPY,
    val bean: RingListResponse.Data
) : () -> Unit {

    override fun invoke() {
        PermissionDialog.showSetRing(
            dispy,
            "https://iring.diyring.cc/friend/YOUR_CHANNEL_ID?wno=${bean.id}",
            "设置彩铃"
        )
    }
}
