package com.dorrario.ui

import android.app.Activity
import com.google.gson.Gson
import com.hfhgvv.bnmhgf.VideoListResponse
import com.sysanix.ddertg.DISPR
import org.jetbrains.anko.startActivity

object PlayerNavigator {
    /** Opens the preview at [position] of [list]; [colId] and [page] let it page on through the column. */
    fun play(activity: Activity, list: List<VideoListResponse.DataDTO>, position: Int, colId: String?, page: Int) {
        activity.startActivity<DISPR>(
            "list" to Gson().toJson(list), "position" to position, "colId" to colId, "page" to page
        )
    }
}
