/*
 * Action that builds a web address carrying the ring's id as the wno query value and shows it in
 * permissionDialog with a fixed title.
 */
package com.evnelia.main.ui

import app.web.view.helper.permissionDialog
import com.renrarex.dfgdgc.llkjup.RingHomeFragment
import com.hfhgvv.bnmhgf.RingListResponse

class SetRingToneAction(
    private val fragment: RingHomeFragment,
    private val bean: RingListResponse.Data,
) : () -> Unit {
    override fun invoke() {
        val wno = bean.id
        val url = "https://iring.diyring.cc/friend/PARTNER_ID?wno=$wno"
        permissionDialog.show(fragment.requireContext(), url, "设置彩铃")
    }
}
